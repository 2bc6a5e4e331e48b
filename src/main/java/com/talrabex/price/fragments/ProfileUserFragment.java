/*
 * Shows the current user's profile: a header with the avatar, full name and buttons leading to
 * gift ideas and events, above a multi-column grid of the product cards the user has liked. The
 * liked cards are read from the application's like database when the view is built and again
 * whenever refreshUi runs. Tapping a card turns the list position into an adapter index by
 * subtracting header views, then opens CardProductFragment by model id. Each onResume asks the
 * activity for likes info, redraws the grid and shows or hides the no-connection text according to
 * the current connectivity.
 */
package com.talrabex.price.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.MultiColumnAdapter;
import com.talrabex.price.dao.AportUser;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.view.CircleImageView;
import com.talrabex.price.view.FontTextView;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Besides the layout, the base class supplies getAportActivity, the isPopStack flag and the
 * refreshUi and runActionChangeStatusInternet hooks that this fragment overrides.
 */
public class ProfileUserFragment extends SyncDataFragment implements PLA_AdapterView.OnItemClickListener {

    /**
     * Rotation loaded from R.anim.repeat_rotate and played on the avatar progress image only while
     * the avatar image is loading.
     */
    private Animation animRotation;

    /**
     * No-connection message, set GONE when online and VISIBLE when offline by
     * runActionChangeStatusInternet.
     */
    private TextView connectTextView;

    private MultiColumnListView multiColumnListView;
    private MultiColumnAdapter adapter;

    /**
     * Spinner inside the profile header; the image loader listener below makes it visible at load
     * start and hides it on every outcome.
     */
    private ImageView imageProfileProgress;

    @Override
    public int getLayoutFragmentResources() {
        return R.layout.fragment_profile_user;
    }

    @Override
    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Header views take the first list positions, so they are subtracted to get the adapter
        // index; with two headers, position 3 maps to card 1, and any tap on a header gives a
        // negative index and opens nothing.
        int adapterIndex = position - multiColumnListView.getHeaderViewsCount();
        if (adapterIndex >= 0) {
            CardProductFragment cardFragment = new CardProductFragment();

            Bundle args = new Bundle();
            args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
            args.putInt("model_id", ((ProductCard) adapter.getItem(adapterIndex)).getModelID());
            args.putBoolean("like_model", adapter.isLike(adapterIndex));
            cardFragment.setArguments(args);

            // Set before the replace so the inherited flag records that this screen was left
            // through the back stack.
            isPopStack = true;
            getAportActivity().replaceFragment(cardFragment, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        getAportActivity().getUserLikesInfo();

        getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.PROFILE_FRAGMENT);

        // Guards a resume that arrives before onViewCreated has built the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // The connectivity check uses the application context, and the result goes through the
        // same handler used for connectivity changes, so the banner is correct after each resume.
        boolean conn = ConnectivityUtils.isConnected(AportApplication.getInstance().getApplicationContext());
        runActionChangeStatusInternet(conn);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AportUser user = AportUser.getCurrent(getAportActivity());

        connectTextView = (TextView) view.findViewById(R.id.fr_profile_user_internet_change_text);

        multiColumnListView = (MultiColumnListView) view.findViewById(R.id.fr_profile_user_cards_list);

        // The adapter gets a snapshot of the liked cards taken now; later changes reach it only
        // through refreshUi.
        adapter = new MultiColumnAdapter(getAportActivity(), getClass().getName());
        adapter.setData(AportApplication.getInstance().getData().likeDataBase.getProductCardForLike());

        LayoutInflater inflater = LayoutInflater.from(getAportActivity());
        View headerView = inflater.inflate(R.layout.profile_user_header, null);

        CircleImageView profileImage = (CircleImageView) headerView.findViewById(R.id.profile_user_header_photo);
        animRotation = AnimationUtils.loadAnimation(getAportActivity(), R.anim.repeat_rotate);
        imageProfileProgress = (ImageView) headerView.findViewById(R.id.profile_user_header_progress);

        FontTextView textName = (FontTextView) headerView.findViewById(R.id.profile_user_header_name);
        // Builds "first last"; a null name part is printed as "null" by String.format.
        textName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        TextView btnGiftIdeas = (TextView) headerView.findViewById(R.id.profile_user_header_gift_ideas);
        TextView btnAddEvent = (TextView) headerView.findViewById(R.id.profile_user_header_add_event);

        btnGiftIdeas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                // Both header buttons pass EVENTS_BACKSTACK as true to the screen they open and
                // add the replace to the back stack.
                arg.putBoolean(AbstractFragment.EVENTS_BACKSTACK, true);
                GiftIdeasFragment fr = new GiftIdeasFragment();
                fr.setArguments(arg);
                getAportActivity().replaceFragment(fr, true);
            }
        });

        // When the current_iteration resource equals iteration2, the add-event button is hidden;
        // its click listener is still attached below.
        if(getString(R.string.current_iteration).equals(getString(R.string.iteration2))){
            btnAddEvent.setVisibility(View.GONE);
        }

        btnAddEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arg = new Bundle();
                arg.putBoolean(AbstractFragment.EVENTS_BACKSTACK, true);
                EventsFragment fr = new EventsFragment();
                fr.setArguments(arg);
                getAportActivity().replaceFragment(fr, true);
            }
        });

        multiColumnListView.setOnItemClickListener(this);
        // The profile header is added as non-selectable, so a tap on it gives a negative index in
        // onItemClick and opens nothing.
        multiColumnListView.addHeaderView(headerView, new Object(), false);

        // The count header is added only when likes exist at creation, and its numbers are not
        // updated by refreshUi.
        if (adapter.getCount() > 0) {
            FontTextView textCountLikes = (FontTextView) headerView.findViewById(R.id.profile_user_header_count_product);
            textCountLikes.setText(String.format("%s %s", String.valueOf(adapter.getCount()), getResources().getString(R.string.text_title_added_count_products)));

            View desiredView = inflater.inflate(R.layout.profile_desired_products, null, false);
            FontTextView textCount = (FontTextView) desiredView.findViewById(R.id.profile_desired_products_count);
            textCount.setText(String.valueOf(adapter.getCount()));

            multiColumnListView.addHeaderView(desiredView);
        }

        // The adapter is set after every header has been added.
        multiColumnListView.setAdapter(adapter);

        // Every loader callback ends the spinner except onLoadingStarted, so cancel, failure and
        // success all clear the animation.
        ImageLoader.getInstance().displayImage(user.getAvatar().getUrlNormal(), profileImage,
                AportApplication.getInstance().DISPLAY_IMAGE_OPTIONS(AportApplication.IMAGE_LOADER_DISPLAY_OPTIONS_1),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        imageProfileProgress.setVisibility(View.INVISIBLE);
                        imageProfileProgress.clearAnimation();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageProfileProgress.setVisibility(View.INVISIBLE);
                        imageProfileProgress.clearAnimation();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageProfileProgress.setVisibility(View.INVISIBLE);
                        imageProfileProgress.clearAnimation();
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageProfileProgress.setVisibility(View.VISIBLE);
                        imageProfileProgress.startAnimation(animRotation);
                    }
                });

        // The action bar title and drawer indicator are set each time the view is created.
        getAportActivity().getSupportActionBar().setTitle(R.string.side_bar_item_profile);
        getAportActivity().setDrawerToogleIndicatorEnabled(true);
    }

    @Override
    public void runActionChangeStatusInternet(boolean conn) {
        if (conn)
            connectTextView.setVisibility(View.GONE);
        else
            connectTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshUi() {
        // Re-reads the liked cards into the existing adapter; the counts shown in the headers stay
        // as they were.
        adapter.setData(AportApplication.getInstance().getData().likeDataBase.getProductCardForLike());
        adapter.notifyDataSetChanged();
    }
}
