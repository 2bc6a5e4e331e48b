/*
 * Shows the saved search history as an expandable list with every group opened, plus an action-bar
 * search box and a footer button that wipes the history. Each onResume opens a fresh cursor from
 * the application's record database and wraps it in a HistoryAdapter, and onPause closes it. Typed
 * text is gathered by onQueryTextChange and used by performSearch on submit, which stores the
 * query in the shared search parameter and swaps in SearchFragment. Clearing deletes every record
 * on a background thread behind a progress dialog, then replaces this screen with
 * HistoryNoneFragment, while a banner shows when there is no connectivity.
 */
package com.talrabex.price.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.ExpandableListView;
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
import com.talrabex.price.adapters.HistoryAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.SearchCommodityCard;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.ui.DialogsUtil;

import java.util.List;

public class HistoryFragment extends AbstractFragment
		implements OnQueryTextListener, OnFocusChangeListener, OnCloseListener, AcquireResponceCallback<List<SearchCommodityCard>> {

	/**
	 * Action view of the search menu item, assigned in onCreateOptionsMenu; onClose, onFocusChange
	 * and performSearch use it without a null check.
	 */
	private SearchView editSearchView;
	/**
	 * Latest text from onQueryTextChange; starting as "" means the trim in performSearch never
	 * meets null.
	 */
	private String paramSearch = "";

	private ExpandableListView list;
	private HistoryAdapter adapter;
	private TextView connectTextView;
	private MenuItem item;
	/**
	 * Cursor behind the current adapter, replaced on every onResume and closed on every onPause.
	 */
	private Cursor cursor;

	public HistoryFragment() {
		super();
	}

	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_history;
	}

	@Override
	public boolean onClose() {
		// Returning true tells the SearchView the close was handled here, by collapsing the action
		// and dropping focus.
		item.collapseActionView();
		editSearchView.clearFocus();
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_search_menu, menu);
		item = menu.findItem(R.id.action_bar_search);
		editSearchView = (SearchView) item.getActionView();
		CharSequence hint = getResources().getText(R.string.search_hint);
		editSearchView.setQueryHint(hint);
		editSearchView.setOnQueryTextListener(this);
		editSearchView.setOnQueryTextFocusChangeListener(this);
		editSearchView.setOnCloseListener(this);
		// Clicking the search view copies its current query to the clipboard, using the old text
		// clipboard below Honeycomb and a plain-text ClipData from Honeycomb on.
		editSearchView.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					clipboard.setText(editSearchView.getQuery());
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(
							Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = ClipData.newPlainText("Copied Text", editSearchView.getQuery());
					clipboard.setPrimaryClip(clip);
				}
			}
		});
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the loss of focus matters, so tapping away from the box closes the expanded search
		// action.
		if (!hasFocus) {
			item.collapseActionView();
			editSearchView.clearFocus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closing here pairs with the new cursor opened in each onResume.
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Only records the text; nothing is searched until the query is submitted.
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
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.HISTORY);
		// A new cursor and adapter on each resume let the list show records stored while the
		// fragment was away.
		cursor = AportApplication.getInstance().getData().recordDataBase.getCursorForAdapter();
		adapter = new HistoryAdapter(getAportActivity(), cursor, AportApplication.getInstance().getData().recordDataBase);
		list.setAdapter(adapter);
		// Must run after setAdapter, since expandGroups reads the group count from the adapter.
		expandGroups();
	}

	@Override
	public void onSucceed(List<SearchCommodityCard> result) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		connectTextView = (TextView) view.findViewById(R.id.fr_history_internet_change_text);
		list = (ExpandableListView) view.findViewById(R.id.fr_history_list_product);

		LayoutInflater layoutInflater = (LayoutInflater) getAportActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = layoutInflater.inflate(R.layout.history_footer_listview, null, false);
		TextView btnClearAll = (TextView) footerView.findViewById(R.id.history_reset);
		btnClearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HistoryClearAsyncTask clearAsyncTask = new HistoryClearAsyncTask(getResources()
						.getString(R.string.text_clear_history));
				// The two null parameters are ignored by doInBackground.
				clearAsyncTask.execute(new Void[] { null, null });
			}
		});
		list.addFooterView(footerView);
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
		setHasOptionsMenu(true);
		// Sets the banner from the connectivity state at the moment the view is created.
		runActionChangeStatusInternet(ConnectivityUtils.isConnected(AportApplication.getInstance().getApplicationContext()));
	}

	/**
	 * Opens each group by index, e.g. a count of 3 expands groups 0, 1 and 2.
	 */
	private void expandGroups() {
		for (int i = 0; i < adapter.getGroupCount(); i++)
			list.expandGroup(i);
	}

	private void clearHistoryAll() {
		AportApplication.getInstance().getData().recordDataBase.deleteAll();
	}

	/**
	 * onPreExecute shows the dialog on the UI thread, doInBackground deletes all records on a
	 * worker thread, and onPostExecute dismisses the dialog and navigates.
	 */
	private class HistoryClearAsyncTask extends AsyncTask<Void, Void, Void> {

		private final String message;
		private ProgressDialog dialog;

		public HistoryClearAsyncTask(String message) {
			this.message = message;
		}

		@Override
		protected Void doInBackground(Void... params) {
			clearHistoryAll();
			return null;
		}

		@Override
		protected void onCancelled() {
			dialog.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			HistoryNoneFragment fr = new HistoryNoneFragment();
			// With every record gone, the empty-history screen takes the place of this list.
			getAportActivity().replaceFragment(fr, false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empty title, indeterminate progress, and not cancelable by the user.
			dialog = ProgressDialog.show(getAportActivity(), "", message, true, false);
		}
	}

	private void performSearch() {
		// Trimming first turns whitespace-only input such as "   " into "", which then gets the
		// no-text dialog; the trimmed text is written back to the box without submitting it.
		paramSearch = paramSearch.trim();
		editSearchView.setQuery(paramSearch, false);
		// Empty text is checked before connectivity; only when both pass is the query stored and
		// the screen replaced.
		if (TextUtils.isEmpty(paramSearch)) {
			DialogsUtil.getNoSearchTextDialog(getAportActivity()).show();
		} else if (!ConnectivityUtils.isConnected(getAportActivity())) {
			DialogsUtil.getNoInternetTextDialog(getAportActivity()).show();
		} else {
			// The query reaches SearchFragment through this shared instance, not through fragment
			// arguments.
			AportParameter.ListSearchResult.instance().setParamSearch(paramSearch);
			SearchFragment fr = new SearchFragment();
			getAportActivity().replaceFragment(fr, true);
			// Cleared so the next search starts from empty text.
			paramSearch = "";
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
