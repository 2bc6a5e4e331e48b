/*
 * Backs a product-card list: getView binds each card's name, minimum price, proposal count and
 * image, and wires like and share actions on the row. A like tap goes through performLikeRequest,
 * which records the card in the temporary like store before asking the service; getCallback's
 * success path then moves it into the like store, updates the count and broadcasts the change with
 * this adapter's fragmentName. tmpLikesId is a snapshot of the temporary store's ids, taken at
 * construction and on notifyDataSetChanged unless a resend has just happened, and getView uses it
 * to resend pending likes once the user is authorized. The context is cast to
 * SherlockFragmentActivity in the constructor and to AportMainActivity on the auth and token
 * paths, so it has to be such an activity.
 */
package com.talrabex.price.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.data.models.LikeRecord;
import com.talrabex.price.data.models.TmpLikeRecord;
import com.talrabex.price.fragments.ShareDialogFragment;
import com.talrabex.price.rest.HandlerConstants;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.view.FontTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class MultiColumnAdapter extends BaseAdapter {


    /**
     * Holder of the row most recently bound by getView; being static it is shared by every
     * instance, and performLikeRequest reads its likeButton.
     */
    private static ViewHolder holder;
    private List<ProductCard> data;
    private final LayoutInflater inflater;
    private final Animation animationProgress;
    private final String fragmentName;
    private final FragmentManager fm;
    private final Context context;
    /**
     * Per-position flags read by isLike; addData and setData size them, and checkLikesArray
     * resizes them keeping existing values.
     */
    private boolean[] likes;

    /**
     * Model ids still pending in the temporary like store; one occurrence is removed when getView
     * resends a like or a like request succeeds.
     */
    private List<Integer> tmpLikesId;
    /**
     * True after getView resends a pending like and false after a user tap; while true,
     * notifyDataSetChanged keeps the current snapshot instead of re-reading the store.
     */
    private boolean resentDone;

    public MultiColumnAdapter(final Context context, final String fragmentName){
        this.fragmentName = fragmentName;
        this.inflater = LayoutInflater.from(context);
        this.animationProgress = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
        this.data = new ArrayList<ProductCard>();
        // The cast throws ClassCastException unless the context is a SherlockFragmentActivity.
        fm = ((SherlockFragmentActivity)context).getSupportFragmentManager();
        this.context = context;
        tmpLikesId = AportApplication.getInstance().getData().tmpLikeDataBase.getLikeIdList();
    }

    /**
     * Appends mData to the current cards; likes is replaced by a new all-false array sized to
     * mData alone, and isLike returns false for positions past its end. Null input changes
     * nothing.
     */
    public void addData(final List<ProductCard> mData){
        if(mData != null) {

            likes = new boolean[mData.size()];
            this.data.addAll(mData);
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) { return position;  }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cleared, then set at the end of the view lookup to this row's holder.
        holder = null;
        final ViewHolder innerHolder;
        // A new row is inflated and its views looked up once, then cached in the view's tag so
        // recycled rows skip findViewById.
        if(convertView == null){
            innerHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.multi_column_items, null);
            innerHolder.nameModel = (FontTextView)convertView.findViewById(R.id.text_view_name_product);
            innerHolder.pictureLoadProgress = (ImageView)convertView.findViewById(R.id.progress_image_loader_item);
            innerHolder.pictureModel = (ImageView)convertView.findViewById(R.id.image_view_product);
            innerHolder.shareButton = (ImageView) convertView.findViewById(R.id.share);
            innerHolder.likeLayout = convertView.findViewById(R.id.like_image_layout);
            innerHolder.likeButton = (ImageView)convertView.findViewById(R.id.like);
            innerHolder.likeProgress = (ImageView)convertView.findViewById(R.id.like_progress);
            innerHolder.likeCount = (FontTextView) convertView.findViewById(R.id.like_count);
            innerHolder.minPrice = (TextView)convertView.findViewById(R.id.minPrice);
            innerHolder.numberProposals = (TextView)convertView.findViewById(R.id.numberProposals);
            convertView.setTag(innerHolder);
        }
        else {
            innerHolder = (ViewHolder)convertView.getTag();
        }
        holder = innerHolder;

        innerHolder.nameModel.setText(data.get(position).getModelName());

        final ProductCard card = (ProductCard) getItem(position);

        // Formats the minimum price with no decimals and a width of at least two, e.g. 1234.6
        // becomes "1235" and 5.0 becomes " 5".
        innerHolder.minPrice.setText(String.format("%2.0f", card.getMinPrice()));
        innerHolder.numberProposals.setText(String.format("%d", card.getNumberOfProposition()));

        // The listener shows the rotating spinner while the image loads and hides it on failure,
        // completion or cancel.
        ImageLoader.getInstance().displayImage(card.getImageURL(), innerHolder.pictureModel, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                innerHolder.pictureLoadProgress.setVisibility(View.VISIBLE);
                innerHolder.pictureLoadProgress.startAnimation(animationProgress);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                innerHolder.pictureLoadProgress.setVisibility(View.INVISIBLE);
                innerHolder.pictureLoadProgress.clearAnimation();
            }
        });
        // Cards with model id 0 hide the like button and count, but the like layout still gets its
        // click listener below.
        if(card.getModelID() == 0){
            innerHolder.likeButton.setVisibility(View.INVISIBLE);

            innerHolder.likeCount.setVisibility(View.INVISIBLE);
        }else{
            innerHolder.likeButton.setVisibility(View.VISIBLE);
            innerHolder.likeCount.setVisibility(View.VISIBLE);
        }
        // Like state at bind time, read from the like store; it seeds the click listener's own
        // toggle.
        final boolean isLiked = AportApplication.getInstance().getData().likeDataBase.getLikeIdList().contains(card.getModelID());
        setLike(position, card.getStatistic().likes, innerHolder.likeButton, innerHolder.likeCount);
        innerHolder.likeLayout.setOnClickListener(new View.OnClickListener() {
            // Starts from the bound state and is flipped after each tap whatever the request's
            // outcome, so alternate taps send opposite values.
            private boolean isLike = isLiked;

            @Override
            public void onClick(View v) {
                // Lets the next notifyDataSetChanged re-read the temporary store.
                resentDone = false;
                performLikeRequest(innerHolder, card, isLike, position);
                this.isLike = !this.isLike;
            }
        });
        innerHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets title, picture URL and product URL as arguments and is shown
                // under the model name as its fragment tag.
                ShareDialogFragment f = new ShareDialogFragment();
                Bundle b = new Bundle();
                b.putString("extraProductTitle", card.getModelName());
                b.putString("extraProductPictureUrl", card.getImageURL());
                b.putString("extraProductUrl", card.getExternalUrl());
                f.setArguments(b);
                f.show(fm, card.getModelName());
            }
        });
        // a like still pending in the temporary store is sent again once the user is authorized;
        // one that the likes sync has sent meanwhile is no longer in the store
        if(tmpLikesId.contains(card.getModelID())
                && AportApplication.getInstance().getData().tmpLikeDataBase.getLikeIdList().contains(card.getModelID())){
            // Resending needs stored user info and a valid token; otherwise the pending like is
            // left for a later bind.
            final AportUser user = AportUser.getCurrent(context);
            if(user.isContainInfo() && user.isTokenValid()) {
                resentDone = true;
                // Removing the id first keeps later binds of this row from resending it again;
                // resentDone keeps notifyDataSetChanged from re-reading it while the store still
                // holds it.
                tmpLikesId.remove(tmpLikesId.lastIndexOf(card.getModelID()));
                performLikeRequest(innerHolder, card, isLiked, position);
            }
        }else{
            // A recycled row may still show another card's like spinner, so it is hidden here.
            innerHolder.likeProgress.setVisibility(View.GONE);
            innerHolder.likeProgress.clearAnimation();
        }
        return convertView;
    }

    /**
     * Stores the card as a pending like before anything else, so the like stays pending when the
     * user has no info yet or the request fails. With user info the button gives way to the
     * spinner and requestLikes is sent with 0 when isLiked is true and 1 otherwise; without it the
     * auth dialog opens instead.
     */
    private void performLikeRequest(ViewHolder innerHolder, ProductCard card, boolean isLiked, int position){
        final AportUser user = AportUser.getCurrent(context);
        AportApplication.getInstance().getData().tmpLikeDataBase.insertOrUpdate(TmpLikeRecord.fromProductCard(card));
        if(user.isContainInfo()) {

            innerHolder.likeProgress.setVisibility(View.VISIBLE);
            innerHolder.likeButton.setVisibility(View.GONE);
            innerHolder.likeProgress.startAnimation(animationProgress);

            // Sets the model id and a likes value on the LikeCommodityCard parameter, with likes
            // taken from the selected state of the static holder's button.
            AportParameter.LikeCommodityCard.instance()
                    .setModelID(card.getModelID())
                    .setLikes(holder.likeButton.isSelected() ? 0 : 1);

            AportApplication.getInstance().getService().requestLikes(card.getModelID(), isLiked ? 0 : 1, getCallback(position, innerHolder.likeButton, innerHolder.likeProgress, innerHolder.likeCount));
        }else{
            ((AportMainActivity)context).startAuthDialog();
        }
    }



    /**
     * False for a null array or a position at or past its length.
     */
    public boolean isLike(int position) {
        return likes != null && position < likes.length && likes[position];
    }

    /**
     * The card is looked up by position when the callback is built, and the callback updates the
     * row views passed in.
     */
    private AcquireResponceCallback<Integer> getCallback(final int position,
                                                         final ImageView likeButtonCallback,
                                                         final ImageView likeProgressCallback,
                                                         final FontTextView likeCountCallback) {
        final ProductCard card = (ProductCard) getItem(position);
        return new AcquireResponceCallback<Integer>() {
            @Override
            public void onError(final int errorCode, final String message) {
                // On a token error the button stays hidden and the spinner keeps running, with the
                // activity's checkToken(true) left to handle it; any other error restores the
                // button and stops the spinner.
                if(errorCode == HandlerConstants.TOKEN_ERROR) {
                    ((AportMainActivity) context).checkToken(true);
                }else {
                    likeButtonCallback.setVisibility(View.VISIBLE);
                    likeProgressCallback.setVisibility(View.GONE);
                    likeProgressCallback.clearAnimation();
                }
            }

            @Override
            public void onSucceed(Integer entity) {

                // The card goes through insertLikeOrDelete on the like store and is deleted from
                // the temporary store, so later binds read the new state and no resend happens.
                AportApplication.getInstance().getData().likeDataBase.insertLikeOrDelete(LikeRecord
                        .fromProductCard(card));
                AportApplication.getInstance().getData().tmpLikeDataBase.deleteLike(TmpLikeRecord
                        .fromProductCard(card));
                likeButtonCallback.setVisibility(View.VISIBLE);
                likeProgressCallback.setVisibility(View.GONE);
                likeProgressCallback.clearAnimation();
                // The guard is needed because remove(-1) would throw when the id is not in the
                // snapshot.
                if(tmpLikesId.lastIndexOf(card.getModelID())>=0) {
                    tmpLikesId.remove(tmpLikesId.lastIndexOf(card.getModelID()));
                }
                // entity is the new like count returned by the server, stored as the model's
                // statistic, in the feed's list and in this row's card.
                AportApplication.getInstance().getData().setStatistic(card.getModelID(), entity);
                card.getStatistic().likes = entity;
                setLike(position, entity, likeButtonCallback, likeCountCallback);
                // Receivers get this adapter's fragmentName to tell which list changed.
                final Intent i = new Intent();
                i.setAction("com.talrabex.price.BROADCAST_LIKES_COUNT_CHANGED");
                i.putExtra("com.talrabex.price.BROADCAST_FRAGMENT_NAME_EXTRA", fragmentName);
                context.sendBroadcast(i);
            }
        };
    }

    /**
     * The selected state comes from likeDataBase for the item at position; the count text shows
     * likesCount.
     */
    private void setLike(final int position, final int likesCount, final ImageView likeButtonCallback, final FontTextView likeCountCallback) {
        final boolean isLiked = AportApplication.getInstance().getData().likeDataBase.getLikeIdList()
                .contains(((ProductCard) getItem(position)).getModelID());
        likeButtonCallback.setSelected(isLiked);
        likeCountCallback.setText(String.valueOf(likesCount));
    }

    /**
     * Views of one inflated row, found once and reused while the row is recycled.
     */
    private class ViewHolder {
        public ImageView pictureModel;
        public FontTextView nameModel;
        public ImageView pictureLoadProgress;
        public ImageView shareButton;

        public View likeLayout;
        public ImageView likeButton;
        public ImageView likeProgress;
        public FontTextView likeCount;

        public TextView minPrice;
        public TextView numberProposals;

    }

    /**
     * After a resend the id stays in the temporary store until the request succeeds, so re-reading
     * it here would put it back in the snapshot and resend it on the next bind.
     */
    @Override
    public void notifyDataSetChanged() {
        if(!resentDone)
            tmpLikesId = AportApplication.getInstance().getData().tmpLikeDataBase.getLikeIdList();
        super.notifyDataSetChanged();
    }

    /**
     * заменяет данные данными пришедшими
     */
    public void setData(List<ProductCard> tmpModelCards) {
          // Passes newList false, so the cards are copied into the current list.
          setData(tmpModelCards, false);
    }

    /**
     * заменяет текущие данные
     */
    public void setData(List<ProductCard> tmpModelCards, boolean newList) {

        // Null input is ignored with no notify. With newList true the caller's list is adopted and
        // later addData calls append to it; otherwise the current list is cleared and refilled. If
        // likes has 10 flags and 15 cards arrive, checkLikesArray keeps the first 10 and adds 5
        // false ones.
        if(tmpModelCards != null) {
            if (data == null || newList) {
                data = tmpModelCards;
            } else if(!newList && data != null) {
                data.clear();
                data.addAll(tmpModelCards);
            }
            if (likes == null) {
                likes = new boolean[tmpModelCards.size()];
            }else if (likes != null && likes.length != tmpModelCards.size()){
                checkLikesArray();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Sizes the new array from data, which setData has already replaced, and copies the
     * overlapping prefix of the old flags.
     */
    private void checkLikesArray() {
        final boolean[] newLikes = new boolean[data.size()];
        for(int i=0; i<likes.length && i<newLikes.length; i++){
            newLikes[i] = likes[i];
        }
        likes = newLikes;
    }
}
