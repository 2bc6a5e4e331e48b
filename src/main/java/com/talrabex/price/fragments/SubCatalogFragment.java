/*
 * Shows one level of the category tree: a collapsible list of child categories above a
 * multi-column, page-by-page list of product cards for the current category. The path to this
 * level arrives in the arguments as a list of indices; nextCatalog walks it, and each child row
 * opens a new instance with that path plus one index. Product pages are fetched when the
 * connection comes up with no cards loaded, and again on each load-more from scrolling; onSucceed
 * or onError ends each fetch. State built on first creation (adapter, cards, header and footer
 * views) is kept and reused when the view is rebuilt after returning from a pushed screen.
 */
package com.talrabex.price.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.MultiColumnAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.Category;
import com.talrabex.price.dao.ProductCard;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.view.FontTextView;
import com.talrabex.price.view.PLA_ListScrollView;
import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubCatalogFragment extends ProgressAbstractFragment implements PLA_AdapterView.OnItemClickListener,AcquireResponceCallback<List<ProductCard>> {
	
	/**
	 * Starts true because the child list in the header is visible when built; the header click
	 * flips it together with the list's visibility and the arrow animation.
	 */
	private boolean isExpandedCatalog  = true;
	
	/**
	 * Index path from the top-level category list down to this level; the first entry picks the
	 * top category and each later entry picks a child of the previous one.
	 */
	private ArrayList<Integer> pages;
	
	private int catID;
	
	private List<Category> catalogChildren;
	private List<ProductCard> listCards;
	
	private RelativeLayout header;
	
	private View footerView,headerView;
	
	
	private LinearLayout layoutList ;
	private ImageView expandedCatalog;
	private TextView connectTextView;
	
	private String nameCatalog;
	
	private MultiColumnAdapter adapter;
	private MultiColumnListView columnListView;
	private PLA_ListScrollView listScrollView;
	
	/**
	 * Keeps loadNewDataFromServer to one page request in flight; finishedLoadDataServer clears it
	 * on both success and error.
	 */
	private boolean isLoadingNewData;
	
	
	/**
	 * Next page number to request, starting at 1; only onSucceed advances it, so after a failed
	 * request the same page is asked for again.
	 */
	private int loadedNumberPage = 1;
	
	/**
	 * Set once a page comes back empty; after that, load-more calls just end the footer's loading
	 * state.
	 */
	private boolean isLastPage;
	
	/**
	 * Opens the child category at a fixed index of catalogChildren as a new SubCatalogFragment.
	 */
	private class CatalogClickListener implements android.view.View.OnClickListener {
		
		private final int position;
		
		public CatalogClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			SubCatalogFragment subCatalogFragment = new SubCatalogFragment();
			Bundle args = new Bundle();
			// The path is copied so this fragment's own pages list stays unchanged; for example
			// pages [3, 1] and position 2 give the child [3, 1, 2], which its nextCatalog then
			// walks.
			List<Integer> newPages = new ArrayList<Integer>(pages);
			newPages.add(position);
			
			args.putString("name", catalogChildren.get(position).getName());
			args.putIntegerArrayList("pages", (ArrayList<Integer>) newPages);
			args.putInt("pages_open", position);
			args.putInt("cat_id", catalogChildren.get(position).getCategoryID());
		
			subCatalogFragment.setArguments(args);
			
			// Marks that the next onViewCreated comes from a return through the back stack, so
			// existing state is reused instead of being read again from the arguments.
			SubCatalogFragment.this.isPopStack = true;
			getAportActivity().addFragment(subCatalogFragment,true,true);
		}
	}

	
	@Override
	protected int getProgressStringId() {
		return R.string.text_load_tape_product_title_data;
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_sub_catalog;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		getAportActivity().getSupportActionBar().setTitle(R.string.side_bar_item_catalog);
		getAportActivity().setDrawerToogleIndicatorEnabled(false);
		
		inflater.inflate(R.menu.action_bar_catalog_menu, menu);
		
		MenuItem filtersItem = menu.findItem(R.id.action_bar_filters);
		MenuItem applyItem = menu.findItem(R.id.action_bar_apply);
		
		if(filtersItem != null){
			filtersItem.setVisible(true);
		}
		
		if(applyItem != null){
			applyItem.setVisible(false);
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Every sub-catalog on the stack hears the tap; only the one shown handles it.
		if(getFragmentManager().findFragmentById(getId()) != this) return false;
		// Any item that reaches this check is reported as handled; only the filters item acts,
		// opening FilterFragment for this category id.
		if(item.getItemId() == R.id.action_bar_filters){
			
			FilterFragment fr = new FilterFragment();
			Bundle args = new Bundle();
			args.putInt("cat_id", catID);
			fr.setArguments(args);
			
			isPopStack = true;
			getAportActivity().addFragment(fr, true);
		}
		return true;
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		header = (RelativeLayout)view.findViewById(R.id.fr_catalog_sub_name_catalog_layout);
		FontTextView textName = (FontTextView)header.findViewById(R.id.fr_catalog_sub_name);
		expandedCatalog = (ImageView)header.findViewById(R.id.fr_catalog_sub_open_categories);
		columnListView = (MultiColumnListView) view.findViewById(R.id.fr_catalog_sub_categories_list);
		connectTextView = (TextView)view.findViewById(R.id.fr_catalog_sub_internet_change_text);
		
		if(isPopStack){
			// pages stays as it is on every return: a child catalog got a copy of it.
			header.setVisibility(View.VISIBLE);
			columnListView.setVisibility(View.VISIBLE);
		}else{
			// First creation: reads the name, path and category id, resolves the child categories
			// and builds the views, scroll listener and adapter that later returns reuse.
			Bundle args = getArguments();
		
			if(args != null){
				nameCatalog = args.getString("name");
				pages = args.getIntegerArrayList("pages");
				catID = args.getInt("cat_id");
			}
			
			Category[] children = nextCatalog();
		
			catalogChildren = Arrays.asList(children);
		
			listCards = new ArrayList<ProductCard>();
			headerView = createHeaderView();
	
			footerView = createFooterView();
			
			listScrollView = new PLA_ListScrollView(getAportActivity(), footerView);
			listScrollView.setOnLoadMoreListener(new PLA_ListScrollView.LoadMoreScrollListener() {
				
				@Override
				public void onLoadMore() {
					
					// Once the last page is known, the load-more request is answered at once so
					// the footer stops loading.
					if(!isLastPage) loadNewDataFromServer();
					else listScrollView.onLoadMoreComplete();
				}
			});
			
			adapter = new MultiColumnAdapter(getAportActivity(), getClass().getName());
		}
		
		header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no child categories there is nothing to fold, so taps are ignored; the
				// arrow is also hidden below in that case.
				if(catalogChildren.size() > 0){
					Animation animationButton;
					if(!isExpandedCatalog){
						layoutList.setVisibility(View.VISIBLE);
						animationButton = AnimationUtils.loadAnimation(getAportActivity(), R.anim.turn_on_rotate);
					}else{
						layoutList.setVisibility(View.GONE);
						animationButton = AnimationUtils.loadAnimation(getAportActivity(), R.anim.turn_off_rotate);
					}
					isExpandedCatalog = !isExpandedCatalog ? true : false;
					expandedCatalog.startAnimation(animationButton);
				}
			}
		});
		
		if(catalogChildren.size() <= 0) expandedCatalog.setVisibility(View.INVISIBLE);
		textName.setText(nameCatalog);
		
		// The header holding the child-category rows counts as a list position, which onItemClick
		// subtracts before reading the adapter.
		columnListView.addHeaderView(headerView);
		columnListView.addFooterView(footerView);
		
		columnListView.setOnItemClickListener(this);
		columnListView.setOnScrollListener(listScrollView);
		columnListView.setAdapter(adapter);
		
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.CATALOG_SUB_ITEM);
		if(adapter != null) adapter.notifyDataSetChanged();
	}

	private View createFooterView() {
		LayoutInflater inflater = (LayoutInflater)getAportActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.multi_column_list_footer, null, false);
	}
	
	
	/**
	 * Builds the header: a FrameLayout wrapping a vertical layoutList with one inflated row per
	 * child category. Each row hides its arrow for a leaf category and is bound to
	 * CatalogClickListener with its index. layoutList is kept in the field so the header click can
	 * show or hide it, and catalogChildren must be set before this runs.
	 */
	private View createHeaderView(){
		layoutList = new LinearLayout(getAportActivity());
		FrameLayout mainLayout = new FrameLayout(getAportActivity());
		
		PLA_AbsListView.LayoutParams mainParams = new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT, PLA_AbsListView.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutList.setOrientation(LinearLayout.VERTICAL);
		layoutList.setLayoutParams(params);
		
		mainLayout.setLayoutParams(mainParams);
		mainLayout.addView(layoutList);
		
		LayoutInflater mInflater = LayoutInflater.from(getAportActivity());
		
		for (int i = 0; i < catalogChildren.size(); i++) {
			
			View v = mInflater.inflate(R.layout.category_sub_page_list_item, null);
			
			FontTextView tv = (FontTextView) v.findViewById(R.id.fr_sub_catalog_name);
			ImageView img = (ImageView) v.findViewById(R.id.fr_sub_catalog_open_categories);
			
			if(catalogChildren.get(i).isLeaf())img.setVisibility(View.GONE);
			
			tv.setText(catalogChildren.get(i).getName());
			
			v.setOnClickListener(new CatalogClickListener(i));
			
			layoutList.addView(v);
		}
		
		return mainLayout;
	}
	
	// Walks the category tree along the stored page indices; a leaf on the path yields no children
	private Category[] nextCatalog(){
		// Example: pages [2, 0, 4] takes the children of top category 2, then of its child 0, then
		// of that child's child 4; if child 0 is a leaf the loop stops with an empty array. A path
		// with one entry returns the top category's children directly.
		Category[] children = AportApplication.getInstance().getData().categories.get(pages.get(0)).getChildren();
		
		for (int i = 1; i < pages.size(); i++) {
			if(children[pages.get(i)].isLeaf()){
				children = new Category[0];
				break;
			}else{
				children = children[pages.get(i)].getChildren();
			}
		}
		return children;
	}
	
	private void loadNewDataFromServer(){
		if(!isLoadingNewData){
			isLoadingNewData = true;
			
			// Request parameters go on a shared ListCatalogCards instance before the service
			// helper call, with no sort order and the next page number; the result comes back to
			// this fragment's onSucceed or onError.
			AportParameter.ListCatalogCards.instance().setCategoryID(catID).setOrder(AportParameter.Order.NONE.formatterString()).setPage(loadedNumberPage);
			getServiceHelper().getCatalogCards(this);
		}
	}
	
	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		
		// Positions count the header view, so with one header a tap at position 1 maps to adapter
		// item 0.
		ProductCard card = (ProductCard) adapter.getItem(position - columnListView.getHeaderViewsCount());
		
		// Price-line cards open their external URL in a WebViewFragment; other cards open the
		// product card by model id and pass along the like state held by the adapter.
		if(card.isPriceLine()){
			WebViewFragment fr = new WebViewFragment();
			Bundle args = new Bundle();
			args.putString("webview_url", card.getExternalUrl());
			
			fr.setArguments(args);
			
			isPopStack = true;
			getAportActivity().addFragment(fr,true);
					
		}else{
			CardProductFragment cardFragment = new CardProductFragment();	
			Bundle args = new Bundle();
			args.putString("method", CardProductFragment.Method.METHOD_MODEL_ID.toString());
			args.putInt("model_id", card.getModelID());
			args.putBoolean("like_model", adapter.isLike(position - columnListView.getHeaderViewsCount()));
			
			cardFragment.setArguments(args);
		
			isPopStack = true;
			getAportActivity().addFragment(cardFragment,true);
		}
	}
	
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		finishedLoadDataServer();
	}

	@Override
	public void onSucceed(List<ProductCard> result) {
		
		// An empty page marks the end, yet the page number still advances and the empty list is
		// appended, so the cards stay as they were.
		if(result.size() <= 0) isLastPage = true;
		
		loadedNumberPage += 1;
		// Cards build up across pages, and the whole list is handed to the adapter each time.
		listCards.addAll(result);
		adapter.setData(listCards);
		adapter.notifyDataSetChanged();
		finishedLoadDataServer();
	}
	
	/**
	 * Common end of every fetch: clears the in-flight flag, stops the progress animation, shows
	 * the header and releases the footer's load-more state.
	 */
	private void finishedLoadDataServer(){
		isLoadingNewData = false;
		changeDeactiveStateView();
		listScrollView.onLoadMoreComplete();
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		if(conn){
			actionAvailableInternet();
		}else{
			actionNotAvailableInternet();
		}
	}

	private void actionAvailableInternet(){
		connectTextView.setVisibility(View.GONE);
		// Only a connection with no cards loaded shows progress and requests the first page; with
		// cards already loaded it just hides the progress, so reconnecting does not reload.
		if(listCards.size() <= 0){
			changeActiveStateView();
			loadNewDataFromServer();
		}else{
			changeDeactiveStateView();
		}
	}
	
	private void actionNotAvailableInternet(){
		connectTextView.setVisibility(View.VISIBLE);
		changeDeactiveStateView();
	}
	
	private void changeActiveStateView() {
		startAnimation();
	}
	
	private void changeDeactiveStateView() {
		stopAnimation(columnListView);
		header.setVisibility(View.VISIBLE);
	}
}
