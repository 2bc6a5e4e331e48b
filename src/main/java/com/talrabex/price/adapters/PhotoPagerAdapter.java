/*
 * Pages through a product's images, each page a ScrollView around a RelativeLayout holding the
 * small image at imageHeight and a spinner shown while it loads. A vertical swipe or tap on a page
 * switches the shared imageViewSize between HALF and FULL, notifies the SwipeListener and scrolls
 * that page through performScroll on its next layout. getItemPosition returns POSITION_NONE, so a
 * data-set change rebuilds every page, which then scrolls to match the current size.
 * setSwipeListener has to be called before any touch, since the size switches call the listener
 * without a null check.
 */
package com.talrabex.price.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.talrabex.price.R;
import com.talrabex.price.dao.CommodityCard;
import com.talrabex.price.util.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PhotoPagerAdapter extends PagerAdapter {

    /**
     * Its length is the page count, so it must not be null.
     */
    private final CommodityCard.ImagesUrl[] imageUrl;
    private SwipeListener swipeListener;

    private final int imageHeight;

    /**
     * One size for all pages, starting at HALF; new pages scroll to match it.
     */
    private ImagePhotoPagerSize imageViewSize;

    private final Animation animationProgressNewData;

    public PhotoPagerAdapter(final Context context,
                             final CommodityCard.ImagesUrl[] imageUrl, final int imageHeight){
        this.imageUrl = imageUrl;
        this.animationProgressNewData = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
        this.imageHeight = imageHeight;
        this.imageViewSize = ImagePhotoPagerSize.HALF;
    }

    private View createPhotoPager(final ViewGroup container, final int position){
        final ScrollView scrollView = new ScrollView(container.getContext());
        final FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollView.setLayoutParams(sp);
        final RelativeLayout layout = new RelativeLayout(container.getContext());
        scrollView.addView(layout);
        // Photo and spinner share the same centered full-width box of imageHeight, and the spinner
        // is added later so it draws on top.
        final RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        final RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);

        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        final ImageView photoView = new ImageView(container.getContext());
        photoView.setLayoutParams(photoParams);
        layout.addView(photoView);

        scrollView.setVerticalScrollBarEnabled(false);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Threshold in dp, converted to pixels on each release; at density 2 it is 50 px.
            private static final int MINIMUM_POSITION_SLIDE = 25;

            private float y1 = 0, y2 = 0;

            @Override
            public boolean onTouch(final View v, final MotionEvent touchevent) {
                    switch (touchevent.getAction()) {
                        case MotionEvent.ACTION_DOWN:{
                            y1 = touchevent.getY();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            y2 = touchevent.getY();
                            // Down minus up, so a negative value means the finger moved down. Down
                            // at 100 and up at 180 gives -80, which at 50 px switches to FULL; an
                            // upward move of 80 switches to HALF only from FULL and does nothing
                            // in HALF; smaller moves count as a tap.
                            float deltaY = y1 - y2;
                            float deltaPx = DisplayUtil.convertDpToPixel(MINIMUM_POSITION_SLIDE, container.getContext());
                            if (deltaY < 0 && Math.abs(deltaY) >= deltaPx)
                                setFullPicture(scrollView);
                            else if (deltaY > 0 && Math.abs(deltaY) >= deltaPx){
                                if(imageViewSize == ImagePhotoPagerSize.FULL)
                                    setHalfPicture(scrollView);
                            }else {
                                // a tap toggles between the two sizes
                                if(imageViewSize == ImagePhotoPagerSize.FULL)
                                    setHalfPicture(scrollView);
                                else
                                    setFullPicture(scrollView);
                            }
                            break;
                        }
                    }
                // Consuming every event keeps the ScrollView from scrolling by drag, so only
                // performScroll moves it.
                return true;
            }
        });

        final ImageView progressView = new ImageView(container.getContext());

        progressView.setImageResource(R.drawable.spinner01);
        progressView.setLayoutParams(progressParams);
        layout.addView(progressView);

        // The load listener shows the rotating spinner while loading and hides it on failure,
        // completion or cancel.
        ImageLoader.getInstance().displayImage(imageUrl[position].getModelImageSmall(), photoView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation(animationProgressNewData);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.clearAnimation();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.clearAnimation();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.clearAnimation();
            }
        });
        // Gives the new page its first scroll once it is laid out.
        performScroll(scrollView);
        return scrollView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object){
        // Removes the page view that instantiateItem returned as the key.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return imageUrl.length;
    }

    public ImagePhotoPagerSize getImageViewSize() {
        return imageViewSize;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public SwipeListener getSwipeListener() {
        return swipeListener;
    }

    @Override
    public View instantiateItem(final ViewGroup container, final int position){
        final View v = createPhotoPager(container, position);
        // The page is added to the pager filling it both ways.
        container.addView(v, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own view.
        return view == object;
    }
    /**
     * Each call registers a listener that scrolls once, on the next layout pass, using the current
     * imageViewSize. With a child bottom of 800 px, HALF scrolls to 200 and FULL to -200, which
     * ScrollView clamps to 0.
     */
    private void performScroll(final ScrollView scrollView){
        final ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes it run for a single layout pass.
                scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if(imageViewSize == ImagePhotoPagerSize.HALF) scrollView.smoothScrollTo(0, scrollView.getChildAt(0).getBottom() / 4);
                else scrollView.smoothScrollTo(0, - scrollView.getChildAt(0).getBottom() / 4);
            }
        });
    }
    /**
     * The listener is notified before the size changes and the page scrolls.
     */
    private void setFullPicture(final ScrollView scrollView) {


        swipeListener.upToDownSwipePerformed();
        imageViewSize = ImagePhotoPagerSize.FULL;
        performScroll(scrollView);

    }

    /**
     * Same order as setFullPicture, with the listener told of an upward swipe.
     */
    private void setHalfPicture(final ScrollView scrollView) {

        swipeListener.downToUpSwipePerformed();
        imageViewSize = ImagePhotoPagerSize.HALF;
        performScroll(scrollView);

    }

    public void setImageViewSize(final ImagePhotoPagerSize imageViewSize) {
        this.imageViewSize = imageViewSize;
    }

    public void setSwipeListener(final SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * Callbacks for size switches; setFullPicture calls upToDownSwipePerformed and setHalfPicture
     * calls downToUpSwipePerformed.
     */
    public static interface SwipeListener {
        void downToUpSwipePerformed();
        void upToDownSwipePerformed();
        void downToUpCloseSwipePerformed();
    }

    public enum ImagePhotoPagerSize {
        HALF,
        FULL
    }
}
