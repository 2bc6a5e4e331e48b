package com.talrabex.price.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrabex.price.R;
import com.talrabex.price.dao.CommentModel;
import com.talrabex.price.fragments.CardProductFragment;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.service.ServiceHelper;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Class for card comments
 *
 */
public class CardCommentLayout extends LinearLayout implements
        AcquireResponceCallback<List<CommentModel>> {

    /**
     * The number of valid values on page comment.
     */
    private static final int NUMBER_OF_VALID_VALUES_PAGE = 20;
    /**
     * Default value open the group comment.
     */
    private static final int DEFAULT_VALUE_GROUP_CONTAINER = 1;
    /**
     * Main view card comment
     */
    private View mainView;

    /**
     * Header card comment
     */
    private View header;
    /**
     * Number of comments to receive
     */
    private int countComment;
    /**
     * Instance Object layout inflates
     */
    private LayoutInflater inflater;
    /**
     * Anim progress load comment
     */
    private Animation animRotation;
    /**
     * Image circle for progress load comment
     */
    private ImageView commentProgress;
    /**
     * Object helper service
     */
    private ServiceHelper serviceHelper;
    /**
     * Instance of container listener
     */
    private CardProductFragment.ContainerListener containerListener;
    /**
     * Count comment groups
     */
    private int countGroup;
    /**
     * List of comments
     */
    private List<CommentModel> commentList;
    /**
     * The object overlying items in the list view to the top of the location
     */
    private TopScroller topScroller;

    /**
     * Class constructor.
     *
     * @param context context
     */
    public CardCommentLayout(Context context) {
        // The short constructors pass a count of zero. They always show the no-review layout and
        // keep no service helper, so loadCommentCard sends no request.
        super(context);
        initialize(context, 0, 0f);
    }

    /**
     * Class constructor.
     *
     * @param context context
     * @param attrs   attrs
     */
    public CardCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, 0, 0f);
    }

    /**
     * Class constructor.
     *
     * @param context       context
     * @param serviceHelper service helper used to load comments
     * @param countComment  number of comments to receive
     * @param productRating rating of product
     */
    public CardCommentLayout(Context context, ServiceHelper serviceHelper,
                             int countComment, float productRating) {
        super(context);
        this.serviceHelper = serviceHelper;
        this.countComment = countComment;
        // No container listener is set in this constructor, so the write-review link gets no click
        // listener.
        initialize(context, countComment, productRating);
    }

    /**
     * Class constructor.
     *
     * @param context           context
     * @param containerListener listener of the product card container
     * @param serviceHelper     service helper used to load comments
     * @param countComment      number of comments to receive
     * @param productRating     rating of product
     */
    public CardCommentLayout(Context context, CardProductFragment.ContainerListener containerListener,
                             ServiceHelper serviceHelper, int countComment, float productRating) {
        super(context);
        this.serviceHelper = serviceHelper;
        this.countComment = countComment;
        // The listener must be assigned before initialize, which reads the field to attach the
        // write-review click listener.
        this.containerListener = containerListener;
        initialize(context, countComment, productRating);
    }

    /**
     * Initialize CardProductComment object
     *
     * @param context       context
     * @param countComment  number of comments to receive
     * @param productRating rating product
     */
    private void initialize(Context context, int countComment, float productRating) {
        commentList = new ArrayList<CommentModel>();
        // Get layout inflater
        this.inflater = LayoutInflater.from(context);
        // Inflate header card card comment of product
        header = this.inflater.inflate(R.layout.card_header_comment, null);
        TextView writeReview = (TextView) header.findViewById(R.id.card_header_comment_write);
        FontTextView textReviewCount = (FontTextView) header.findViewById(R.id.card_header_comment_count);
        RatingBar ratingBar = (RatingBar) header.findViewById(R.id.card_header_comment_star_bar);
        // If received comments
        if (countComment > 0) {
            textReviewCount.setText(String.valueOf(countComment));
            textReviewCount.setVisibility(View.VISIBLE);
            // The rating is scaled by the star count: 0.8 on a five-star bar shows 4 stars.
            productRating = productRating * ratingBar.getNumStars();
            ratingBar.setRating(productRating);
            ratingBar.setVisibility(View.VISIBLE);
            // Inflate layout plate load
            mainView = this.inflater.inflate(R.layout.progress_layout, null);
            mainView.setBackgroundColor(Color.WHITE);
            animRotation = AnimationUtils.loadAnimation(context, R.anim.repeat_rotate);
            commentProgress = (ImageView) mainView
                    .findViewById(R.id.progress_load_content);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = layoutParams.bottomMargin = (int) DisplayUtil
                    .convertDpToPixel(15, context);
            layoutParams.gravity = Gravity.CENTER;
            commentProgress.setLayoutParams(layoutParams);
            commentProgress.startAnimation(animRotation);
            mainView.setVisibility(View.VISIBLE);
        } else {
            // Inflate layout shown when there are no reviews
            mainView = this.inflater.inflate(R.layout.card_product_no_review, null);
            header.setBackgroundColor(Color.TRANSPARENT);

        }

        // Set click listener
        if (containerListener != null) {
            CardProductFragment.ContainerListener.CommentOpenClickListener commentOpenClickListener = containerListener.new CommentOpenClickListener();
            writeReview.setOnClickListener(commentOpenClickListener);
        }

        // Set layout params orientation vertical
        this.setOrientation(VERTICAL);
        // Add header card comment
        this.addView(header);
        // The header always comes first, then either the progress plate or the no-review view.
        // Comment views are appended after these.
        this.addView(mainView);
    }

    /**
     * Set instance of TopScroller object
     *
     * @param topScroller TopScroller object
     */
    public void setTopScroller(TopScroller topScroller) {

        this.topScroller = topScroller;
    }

    /**
     * Get instance of TopScroller object
     *
     * @return TopScroller object
     */

    public TopScroller getTopScroller() {

        return topScroller;
    }

    /**
     * Load comment of card to view
     */
    public void loadCommentCard() {
        // If devise is connect network
        if (ConnectivityUtils.isConnected(getContext())) {
            // When offline, nothing is requested and no retry is scheduled here.
            loadNewDataFromServer();
        }
    }

    /**
     * Load new data of server
     */
    private void loadNewDataFromServer() {
        /**
         * Number of comment pages to request
         */
        countGroup = (countComment / NUMBER_OF_VALID_VALUES_PAGE);
        // Rounds the page count up: 45 comments give 2, and 2 * 20 = 40 < 45, so 3 pages.
        if (countGroup * NUMBER_OF_VALID_VALUES_PAGE < countComment) {
            countGroup++;
        }
        // Pages are numbered from 1.
        int countPage = 1;
        /**
         * if in this card 1 or more comment
         */
        if (countComment > 0) {

            // countGroup also serves as the number of pending responses, counted down by onSucceed
            // and onError.
            int[] childGroupCount = getLimit(countGroup);
            for (int i = 0; i < countGroup; i++) {
                // Requests are sent back to back without waiting. Each result comes back through
                // onSucceed or onError.
                serviceHelper.getCommentCards(CardCommentLayout.this, childGroupCount[i], countPage++);
            }
        }
    }

    /**
     * Completing the loading of data from server
     */
    private void finishedLoadDataServer() {
        // Valid only when countComment > 0, since commentProgress is null otherwise.
        commentProgress.clearAnimation();
        mainView.setVisibility(View.GONE);
    }

    /**
     * Count comments by page
     *
     * @return The array of number values for each page.
     */
    private int[] getLimit(int countGroup) {
        // Requires countGroup >= 1; with 0 the write to the last index below throws. The caller
        // ensures this by checking countComment > 0.
        int[] childGroupCount = new int[countGroup];
        for (int i = 0; i < childGroupCount.length - 1; i++) {
            childGroupCount[i] = NUMBER_OF_VALID_VALUES_PAGE;
        }
        // The last page takes the remainder: 45 comments over 3 pages give 45 - 2 * 20 = 5, so the
        // result is {20, 20, 5}.
        childGroupCount[childGroupCount.length - 1] = countComment - ((countGroup - 1) * NUMBER_OF_VALID_VALUES_PAGE);
        return childGroupCount;
    }

    /**
     * Creates the container with all comments except the first one.
     *
     * @param numberGroup index of the group
     * @return container view with the comments
     */
    @SuppressLint("SimpleDateFormat")
    private View createChildComment(final int numberGroup) {
        View groupComment;
        // Create object container
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(containerParams);
        container.setOrientation(VERTICAL);
        // Starts at index 1 because the first comment is shown outside this collapsible container.
        for (int i = DEFAULT_VALUE_GROUP_CONTAINER; i < commentList.size(); i++) {
            groupComment = this.inflater.inflate(R.layout.card_product_review, null);
            // Fill review views
            FontTextView cardProductReviewName = (FontTextView) groupComment.findViewById(R.id.card_product_review_name_user);
            cardProductReviewName.setText(commentList.get(i).getName());
            FontTextView cardProductReviewDate = (FontTextView) groupComment.findViewById(R.id.card_product_review_date);
            // Uses the default locale, so the full month name follows the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
            cardProductReviewDate.setText(sdf.format(commentList.get(i).getCreateAt()));
            FontTextView cardProductReviewFeatured = (FontTextView) groupComment.findViewById(R.id.card_product_review_featured_products_text);
            cardProductReviewFeatured.setText(commentList.get(i).getText());
            FrameLayout cardProductReviewPositive = (FrameLayout) groupComment.findViewById(R.id.card_product_review_positive);
            FrameLayout cardProductReviewNegative = (FrameLayout) groupComment.findViewById(R.id.card_product_review_negative);
            // getCommentType must not be null. Only "review" comments keep the positive and
            // negative blocks; other types hide both.
            if (commentList.get(i).getCommentType().equals("review")) {
                FontTextView positiveText = (FontTextView) cardProductReviewPositive.findViewById(R.id.card_product_review_positive_text);
                FontTextView negativeText = (FontTextView) cardProductReviewNegative.findViewById(R.id.card_product_review_negative_text);
                positiveText.setText(commentList.get(i).getPositiveReview());
                negativeText.setText(commentList.get(i).getNagativeReview());
            } else {
                cardProductReviewPositive.setVisibility(View.GONE);
                cardProductReviewNegative.setVisibility(View.GONE);
            }
            container.addView(groupComment);
        }
        return container;
    }

    /**
     * Adds the first comment and a collapsible group with the remaining comments.
     */
    @SuppressLint("SimpleDateFormat")
    private void createChildCommentAport() {
        View groupComment;
        int countGroupContainer = 0;
        // The loop runs at most twice. Index 0 adds the first comment; index 1 builds one
        // container with all the rest and breaks.
        for (int i = 0; i < commentList.size(); i++) {
            countGroupContainer++;
            if (countGroupContainer <= DEFAULT_VALUE_GROUP_CONTAINER) {
                groupComment = inflater.inflate(R.layout.card_product_review, null);
                // Fill review views
                FontTextView cardProductReviewName = (FontTextView) groupComment.findViewById(R.id.card_product_review_name_user);
                cardProductReviewName.setText(commentList.get(i).getName());
                FontTextView cardProductReviewDate = (FontTextView) groupComment.findViewById(R.id.card_product_review_date);
                SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
                cardProductReviewDate.setText(sdf.format(commentList.get(i).getCreateAt()));
                FontTextView cardProductReviewFeatured = (FontTextView) groupComment.findViewById(R.id.card_product_review_featured_products_text);
                cardProductReviewFeatured.setText(commentList.get(i).getText());
                final FrameLayout cardProductReviewPositive = (FrameLayout) groupComment.findViewById(R.id.card_product_review_positive);
                final FrameLayout cardProductReviewNegative = (FrameLayout) groupComment.findViewById(R.id.card_product_review_negative);
                FontTextView cardProductReviewTitleFeatured = (FontTextView) groupComment.findViewById(R.id.card_product_review_featured_products);
                // A recommended value of exactly 1 gives the green featured title; any other value
                // gives the red no-featured title.
                if (commentList.get(i).getRecommended().getValue() == 1) {
                    cardProductReviewTitleFeatured.setTextColor(getResources().getColor(R.color.green_comment));
                    cardProductReviewTitleFeatured.setText(R.string.text_title_group_review_featured_product);
                } else {
                    cardProductReviewTitleFeatured.setTextColor(getResources().getColor(R.color.red_comment));
                    cardProductReviewTitleFeatured.setText(R.string.text_title_group_review_no_featured_product);
                }
                if (commentList.get(i).getCommentType().equals("review")) {
                    FontTextView positiveText = (FontTextView) cardProductReviewPositive.findViewById(R.id.card_product_review_positive_text);
                    FontTextView negativeText = (FontTextView) cardProductReviewNegative.findViewById(R.id.card_product_review_negative_text);
                    positiveText.setText(commentList.get(i).getPositiveReview());
                    negativeText.setText(commentList.get(i).getNagativeReview());
                } else {
                    cardProductReviewPositive.setVisibility(View.GONE);
                    cardProductReviewNegative.setVisibility(View.GONE);
                }
                // Adds 10dp bottom padding only when the first comment is also the last, so no
                // group follows it. Left, top and right come from this layout's own padding.
                if (i + 1 >= commentList.size()) {
                    groupComment.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) DisplayUtil.convertDpToPixel(10f, getContext()));
                }
                this.addView(groupComment);
            } else {
                // Built from commentList as it stands now, holding every comment from index 1
                // onward.
                final View child = createChildComment(DEFAULT_VALUE_GROUP_CONTAINER);
                groupComment = this.inflater.inflate(
                        R.layout.card_group_pr_comm_container, null);
                // Get views to group description
                FontTextView childGroupLabel = (FontTextView) groupComment.findViewById(R.id.card_group_pr_comm_name);
                FontTextView childGroupCountPrice = (FontTextView) groupComment.findViewById(R.id.card_group_pr_comm_count);
                final ImageView childGroupArrow = (ImageView) groupComment.findViewById(R.id.card_group_pr_comm_arrow);
                ImageView childGroupDivider = (ImageView) groupComment.findViewById(R.id.card_group_pr_comm_divider);
                childGroupDivider.setVisibility(View.VISIBLE);
                childGroupLabel.setText(R.string.text_title_group_comment_expand_collapse);
                groupComment.findViewById(R.id.card_group_description_arrow);
                groupComment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the comment container is collapsed
                        Animation anim = null;
                        if (child.getVisibility() == View.GONE) {
                            anim = AnimationUtils.loadAnimation(getContext(), R.anim.turn_off_rotate3);
                            child.setVisibility(View.VISIBLE);
                        } else {
                            anim = AnimationUtils.loadAnimation(getContext(), R.anim.turn_on_rotate3);
                            child.setVisibility(View.GONE);
                            // topScroller must be set through setTopScroller before the user
                            // collapses the group.
                            topScroller.scrollToTop(child);
                        }
                        childGroupArrow.startAnimation(anim);

                    }
                });

                // Shows the total countComment, which includes the comment displayed above the
                // group.
                childGroupCountPrice.setText(String.valueOf(countComment));
                // Starts collapsed. The container is added before the group header, so when
                // expanded it appears above the header.
                child.setVisibility(View.GONE);
                this.addView(child);
                this.addView(groupComment);
                break;
            }
        }
    }


    /**
     * Return logical value
     *
     * @return True if object comment load.
     */
    public boolean isLoadedCommentCard() {
        // True as soon as any response has appended data, which can happen before the comment
        // views are built.
        if (commentList.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onError(int code, String message) {
        // A failed page still counts as finished. The progress plate is hidden, and when it was
        // the last page the comments of the other pages are built.
        countGroup--;
        finishedLoadDataServer();
        if (countGroup <= 0) {
            createChildCommentAport();
        }
    }

    @Override
    public void onSucceed(List<CommentModel> data) {
        // Each response is appended once: the one arriving at a count of 1 here, earlier ones in
        // the else branch below. Pages are stored in arrival order, not by page number.
        if (countGroup == 1) {
            commentList.addAll(data);
        }
        countGroup--;
        if (countGroup <= 0) {
            finishedLoadDataServer();
            createChildCommentAport();
        } else {
            commentList.addAll(data);
        }
    }

}
