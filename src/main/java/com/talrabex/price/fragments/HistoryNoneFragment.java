/*
 * Empty-history screen offering a find-product button and the action-bar search box, both of which
 * call the same performSearch. It requests its options menu in onCreate, attaches a new SearchView
 * when the inflated item has none, and expands the search action at once so the box opens as the
 * menu appears. Text from onQueryTextChange collects in paramSearch; performSearch checks it and,
 * when non-empty and online, stores it in the shared search parameter and replaces this screen
 * with SearchFragment. A banner follows the connectivity state.
 */
package com.talrabex.price.fragments;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.actionbarsherlock.widget.SearchView.OnCloseListener;
import com.actionbarsherlock.widget.SearchView.OnQueryTextListener;
import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.ui.DialogsUtil;

import java.util.List;

/**
 * Фрагмент истории
 */

public class HistoryNoneFragment extends AbstractFragment implements OnQueryTextListener,
		OnFocusChangeListener, OnCloseListener,
		AcquireResponceCallback<List<SearchCommodityCard>> {
	
	/**
	 * Null until the options menu is built, hence the null checks wherever it is used.
	 */
	private SearchView editSearchView;
	/**
	 * Latest typed text; starts as "" so trimming never meets null.
	 */
	private String paramSearch = "";
	/**
	 * Button that runs the same search as submitting the query.
	 */
	private TextView btnSearch;
	private TextView connectTextView;
	private MenuItem item;


public HistoryNoneFragment() {
	    super();
}
	

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_no_history;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onClose() {
		item.collapseActionView();
		if(editSearchView!=null){
			editSearchView.clearFocus();
		}
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.action_bar_search_menu, menu);
		item = menu.findItem(R.id.action_bar_search);
		// When the menu item has no action view, a new SearchView is attached so the cast below
		// yields a usable view.
		if ((item != null) && (item.getActionView() == null)) {
			item.setActionView(new SearchView(getActivity()));
        }
		editSearchView = (SearchView) item.getActionView();	
		if(editSearchView!=null){
			CharSequence hint = getResources().getText(R.string.search_hint);
			editSearchView.setQueryHint(hint);
		    editSearchView.setOnQueryTextListener(this);
		    editSearchView.setOnCloseListener(this);
		    editSearchView.setOnQueryTextFocusChangeListener(this);
		    // Clicking copies the current query to the clipboard; the ClipData branch runs only on
		    // Honeycomb and later.
		    editSearchView.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onClick(View view) {
		    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    		   android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	    		   clipboard.setText(editSearchView.getQuery());
	    	    } else {
	    		   android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
	    		   android.content.ClipData clip = ClipData.newPlainText("Copied Text", editSearchView.getQuery());
	    		   clipboard.setPrimaryClip(clip);
	    	   }
		}
	    
	});
		    // Expanding after the listeners are attached opens the search box as soon as the menu
		    // appears.
		    if (item != null) {
		        item.expandActionView();
		        
		    }
		}
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus collapses the search action; gaining focus is ignored.
		if (!hasFocus) {
			   item.collapseActionView();
			   if(editSearchView!=null){
				   editSearchView.clearFocus();
			   }
		}
		
	}

	@Override
	public boolean onQueryTextChange(String newText) {
	// Only stores the text; the search waits for submit or the button.
	paramSearch = newText;	
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		performSearch();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the activity which toggle menu state to show for this screen.
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.NONE_HISTORY);
	}

	@Override
	public void onSucceed(List<SearchCommodityCard> result) {
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnSearch = (TextView) view.findViewById(R.id.fr_no_history_find_product);
		connectTextView = (TextView) view.findViewById(R.id.fr_no_history_internet_change_text);
		// The button searches whatever was typed in the action-bar box; with nothing typed the
		// no-text dialog appears.
		btnSearch.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				performSearch();				
			}
		});
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
		runActionChangeStatusInternet(ConnectivityUtils.isConnected(
				AportApplication.getInstance().getApplicationContext()));
	}
	
	/**
	 * Example: "  tv " becomes "tv" and is written back to the box; while editSearchView is null
	 * the method does nothing, not even show a dialog.
	 */
	private void performSearch(){
		paramSearch = paramSearch.trim();
		if(editSearchView!=null){
			editSearchView.setQuery(paramSearch, false);
			if (TextUtils.isEmpty(paramSearch)) {
				DialogsUtil.getNoSearchTextDialog(getAportActivity()).show();
			} else if (!ConnectivityUtils.isConnected(getAportActivity())) {
				DialogsUtil.getNoInternetTextDialog(getAportActivity()).show();
			} else {
				AportParameter.ListSearchResult.instance().setParamSearch(paramSearch);
				SearchFragment fr = new SearchFragment();
				getAportActivity().replaceFragment(fr, true);
				// Cleared so the next search starts from empty text.
				paramSearch = "";
			}
		}
		
	}

	@Override
	public void runActionChangeStatusInternet(boolean conn) {
		// Banner hidden when connected, shown otherwise.
		if (conn)
			connectTextView.setVisibility(View.GONE);
		else
			connectTextView.setVisibility(View.VISIBLE);
		
	}
}
