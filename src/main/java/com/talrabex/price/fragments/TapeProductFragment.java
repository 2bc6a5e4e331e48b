/*
 * Shows a paged, multi-column list of product cards held in the application's shared data,
 * requesting 20 cards per page and appending each page to that list. onViewCreated wires the list,
 * adapter, footer and a scroll listener whose load-more callback calls loadNewDataFromServer.
 * Results return through onSucceed or onError, and both end in finishedLoadDataServer, which hides
 * the progress view and rebinds the adapter. The isLoadingNewData flag allows only one request in
 * flight. The page counter lives in shared data, so it outlasts this view, and isLastPage stops
 * paging after an empty page.
 */
package com.talrabex.price.fragments;

import android.content.Context;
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
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.FontTextView;
import com.talrabex.price.view.PLA_ListScrollView;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.List;

public class TapeProductFragment extends SyncDataFragment implements AcquireResponceCallback<List<ProductCard>>, PLA_AdapterView.OnItemClickListener {
	
	/**
	 * Sent as the request limit; the page index is taken separately from the shared page counter.
	 */
	private static final int NUMBER_OF_MODELS_ON_THE_SAME_PAGE = 20;
	
	private MultiColumnListView multiColumnListView;
	private ImageView imageTapeProductProgress;
	private Animation animRotation;
	private FontTextView textErrorCard;
	private MultiColumnAdapter adapter;
	private View footerView;
	private PLA_ListScrollView listScrollView;
	private View progressView;
	private TextView connectTextView;
	/**
	 * Set when a request is sent and cleared in finishedLoadDataServer, or in onError before a
	 * retry, so scroll-triggered loads cannot overlap.
	 */
	private boolean isLoadingNewData;
	/**
	 * Counts consecutive failed requests; it is reset on success or after the third failure, so
	 * one load makes at most three attempts.
	 */
	private int countError;
    /**
     * Set once a page comes back empty and never cleared here, so later load-more scrolls only end
     * the pending load.
     */
    private boolean isLastPage;

    public TapeProductFragment() {
	}

	@Override
	protected void actionAvailableInternet() {
		 this.connectTextView.setVisibility(View.GONE);

		// Shows the spinner first, then either starts a request or rebinds cards already cached.
		changeActiveStateView();
		createListTapeProduct();
	}

	@Override
	public void processAfterSyncData() {
		super.processAfterSyncData();
		refreshUi();
	}

	@Override
	public void refreshUi() {		
		createListTapeProduct();
	}

	@Override
	protected void actionNotAvailableInternet() {
		this.connectTextView.setVisibility(View.VISIBLE);
		// No dialog is shown when offline, and the error text appears only if no cards are cached.
		changeDeactiveStateView(R.string.tape_products_list_empty, false);
		listScrollView.onLoadMoreComplete();
	}

	private void changeActiveStateView() {
		imageTapeProductProgress.startAnimation(animRotation);
		progressView.setVisibility(View.VISIBLE);
		textErrorCard.setVisibility(View.INVISIBLE);
	}

	/**
	 * Used when cards exist, so the error text is hidden unconditionally.
	 */
	private void changeDeactiveStateView() {
		progressView.setVisibility(View.INVISIBLE);
		imageTapeProductProgress.clearAnimation();
		textErrorCard.setVisibility(View.INVISIBLE);
	}

	private void changeDeactiveStateView(final int errorIDText, boolean showingDialog) {
		progressView.setVisibility(View.INVISIBLE);
		imageTapeProductProgress.clearAnimation();
		// A failure after some pages have loaded leaves the existing cards visible without the
		// error text.
		if (AportApplication.getInstance().getData().bestTapeProduct.size() <= 0) {
			textErrorCard.setText(errorIDText);
			textErrorCard.setVisibility(View.VISIBLE);
		}
		if (showingDialog) {
            if(!DialogsUtil.isActivityFinishing(getAportActivity())) {
                DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
            }
		}
	}

	private View createFooterView() {
		// With a null root and attachToRoot false, the inflated footer itself is returned, ready
		// for addFooterView.
		return ((LayoutInflater) getAportActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multi_column_list_footer, null, false);
	}
	
	private void createListTapeProduct() {
		// An empty cache triggers the first request; otherwise the cached list is rebound with no
		// network call, so refreshUi does not refetch pages already held.
		if (AportApplication.getInstance().getData().bestTapeProduct.size() <= 0) {
			loadNewDataFromServer();
		} else {
			changeDeactiveStateView(R.string.tape_products_list_empty, false);
			adapter.setData(AportApplication.getInstance().getData().bestTapeProduct);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shared end of the success path and of the final failure. The flag is cleared first so the
	 * next scroll can load again.
	 */
	private void finishedLoadDataServer() {
		isLoadingNewData = false;
		if (AportApplication.getInstance().getData().bestTapeProduct.size() <= 0) {
			// Still empty after the attempt, so both the error text and the server error dialog
			// are shown.
			changeDeactiveStateView(R.string.tape_products_list_empty, true);
		} else {
			changeDeactiveStateView();
		}
		listScrollView.onLoadMoreComplete();
		adapter.setData(AportApplication.getInstance().getData().bestTapeProduct);
		adapter.notifyDataSetChanged();
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_tape_product;
	}
	
	private void loadNewDataFromServer() {
		// Drops calls while a request is pending, such as a second onLoadMore during a fetch. The
		// page counter only advances in onSucceed, so a failed request retries the same page.
		if (!isLoadingNewData) {
			isLoadingNewData = true;
			// The limit and page are set on a shared parameter object before getBestTapeCards
			// runs, so this order must hold.
			AportParameter.ListBestTapeCard.instance().setLimit(NUMBER_OF_MODELS_ON_THE_SAME_PAGE)
					.setPage(AportApplication.getInstance().getData().numberPageDataBestTapeProduct);
			getServiceHelper().getBestTapeCards(this);
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		countError++;
		// Example: failures one and two resend the same page; the third resets the count to 0 and
		// finishes with whatever cards exist.
		if (countError >= 3) {
			countError = 0;
			finishedLoadDataServer();
		} else {
			// Needed because loadNewDataFromServer ignores calls while the flag is set.
			isLoadingNewData = false;
			loadNewDataFromServer();
		}
	}

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		CardProductFragment cardFragment = new CardProductFragment();
		Bundle args = new Bundle();
        args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
		// The position indexes the shared list directly, the same list that was handed to the
		// adapter.
		args.putInt("model_id", AportApplication.getInstance().getData().bestTapeProduct.get(position)
				.getModelID());
		args.putBoolean("like_model", adapter.isLike(position));
		cardFragment.setArguments(args);
		getAportActivity().addFragment(cardFragment, true);
		// Marks that the view will be recreated on return, so onViewCreated reuses the animation,
		// footer and scroll listener.
		isPopStack = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.BEST_TAPE_PRODUCT);
	}

	@Override
	public void onSucceed(List<ProductCard> result) {
		countError = 0;
        if(result.size() <= 0){
            isLastPage = true;
        }
		// Advances even for an empty page; for example, an empty page 3 sets isLastPage and moves
		// the counter to 4.
		AportApplication.getInstance().getData().numberPageDataBestTapeProduct++;
		AportApplication.getInstance().getData().bestTapeProduct.addAll(result);
		finishedLoadDataServer();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressView = view.findViewById(R.id.progress_group_container);
		imageTapeProductProgress = (ImageView) progressView.findViewById(R.id.progress_load_content);
		((FontTextView) progressView.findViewById(R.id.progress_load_title_process))
				.setText(R.string.text_load_best_tape_product_title_data);
		textErrorCard = (FontTextView) view.findViewById(R.id.fr_tape_product_error_text);
		multiColumnListView = (MultiColumnListView) view.findViewById(R.id.fr_tape_product_cards_list);
		multiColumnListView.setOnItemClickListener(this);
		connectTextView = (TextView) view.findViewById(R.id.fr_tape_product_internet_change_text);
		// Scroll machinery is built only on the first creation; after a back-stack return, the
		// existing instances are kept.
		if (!isPopStack) {
			animRotation = AnimationUtils.loadAnimation(getAportActivity(), R.anim.repeat_rotate);
			footerView = createFooterView();
			listScrollView = new PLA_ListScrollView(getAportActivity(), footerView);
			listScrollView.setOnLoadMoreListener(new PLA_ListScrollView.LoadMoreScrollListener() {

				@Override
				public void onLoadMore() {
                    if(!isLastPage) {
                        loadNewDataFromServer();
                    } else {
                        listScrollView.onLoadMoreComplete();
                    }
				}
			});
		}
		// The adapter survives view recreation, so the cards already bound are not lost.
		if (adapter == null) {
			adapter = new MultiColumnAdapter(getAportActivity(), getClass().getName());
		}
		// When cards already exist, they are bound before the adapter is attached, so no request
		// is made here.
		if (AportApplication.getInstance().getData().bestTapeProduct.size() > 0) {
			changeDeactiveStateView(R.string.tape_products_list_empty, false);
			adapter.setData(AportApplication.getInstance().getData().bestTapeProduct);
		}
		multiColumnListView.setAdapter(adapter);
		// The same footer instance is reused across view recreations.
		multiColumnListView.addFooterView(footerView);
		multiColumnListView.requestFocus();
		multiColumnListView.setOnScrollListener(listScrollView);
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
	}
	
}
