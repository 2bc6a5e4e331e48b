/*
 * Shows the top-level catalog categories in a list backed by the application-wide category list,
 * and opens a sub-catalog fragment for a tapped row. Connectivity changes arrive through
 * runActionChangeStatusInternet, which either starts a load or shows the offline notice, and the
 * service answers through onSucceed or onError. Failed loads are retried until the error counter
 * reaches three. The isLoadingNewData flag allows one request at a time, and the inherited
 * isPopStack flag decides whether the adapter is kept across a return from the back stack.
 */
package com.talrabex.price.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrabex.price.AportApplication;
import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.adapters.CatalogAdapter;
import com.talrabex.price.aportapi.parametr.AportParameter;
import com.talrabex.price.dao.Category;
import com.talrabex.price.service.AcquireResponceCallback;
import com.talrabex.price.util.ConnectivityUtils;
import com.talrabex.price.util.ui.DialogsUtil;
import com.talrabex.price.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class CatalogFragment extends ProgressAbstractFragment implements AdapterView.OnItemClickListener,
		AcquireResponceCallback<List<Category>> {
	/**
	 * Path of row positions leading to this list; it is cleared in onViewCreated, so at this level
	 * a tapped fifth row gives a child the path [4].
	 */
	private final ArrayList<Integer> pages = new ArrayList<Integer>();
	/**
	 * Adapter for catalog categories
	 */
	private CatalogAdapter catalogAdapter;

	/**
	 * Text Error Card
	 */
	private FontTextView textErrorCard;
	/**
	 * Connect TextView
	 */
	private TextView connectTextView;
	/**
	 * Save count error for reconnect
	 */
	private int countError;
	/**
	 * True while a category request runs, so a second connectivity event does not start another.
	 */
	private boolean isLoadingNewData;

	/**
	 * With a connection, a load starts only when the adapter has no rows; otherwise the progress
	 * animation is just stopped and the rows already listed stay.
	 */
	private void actionAvailableInternet() {
		connectTextView.setVisibility(View.GONE);
		if (catalogAdapter.getCount() <= 0) {
			changeActiveStateView();
			loadNewDataFromServer();
		} else {
			changeDeactiveStateView();
		}
	}

	/**
	 * The empty-list message replaces the text only when nothing is listed, and no dialog is
	 * shown, since the offline notice already explains the empty list.
	 */
	private void actionNotAvailableInternet() {
		connectTextView.setVisibility(View.VISIBLE);
		if (catalogAdapter.getCount() <= 0) {
			changeDeactiveStateView(R.string.catalog_list_empty, false);
		}
	}

	private void changeActiveStateView() {
		startAnimation(textErrorCard);
	}

	private void changeDeactiveStateView() {
		stopAnimation();
	}

	/**
	 * The error dialog is skipped when the activity is finishing, even if showingDialog is true.
	 */
	private void changeDeactiveStateView(final int errorIDText, final boolean showingDialog) {
		stopAnimation(textErrorCard);

		textErrorCard.setText(errorIDText);
		if (showingDialog && !DialogsUtil.isActivityFinishing(getAportActivity())) {
			DialogsUtil.getErrorServerDataDialog(getAportActivity()).show();
		}
	}

	/**
	 * The dialog is shown only when the list is still empty while connected; an empty list while
	 * offline is left to the connect notice.
	 */
	private void finishedLoadDataServer() {
		if (catalogAdapter.getCount() <= 0 && ConnectivityUtils.isConnected(getAportActivity())) {
			changeDeactiveStateView(R.string.catalog_list_empty, true);
		} else {
			changeDeactiveStateView();
		}
	}

	// /{@inheritDoc}
	@Override
	public int getLayoutFragmentResources() {
		return R.layout.fragment_catalog;
	}

	private void loadNewDataFromServer() {
		if (!isLoadingNewData) {
			isLoadingNewData = true;
			// The shared ListCategories parameter object is set before the request; the guard
			// above drops calls while a request is in flight.
			AportParameter.ListCategories.instance().setChilds(1);
			getServiceHelper().getCategories(this);
		}
	}

	@Override
	public void onError(final int errorCode, final String errorMessage) {
		isLoadingNewData = false;
		// The counter is reset only when it reaches three, not on success. From zero: failure one
		// gives 1 and a retry, failure two gives 2 and a retry, failure three resets it to 0 and
		// ends the load.
		countError++;
		if (countError >= 3) {
			countError = 0;
			finishedLoadDataServer();
		} else {
			loadNewDataFromServer();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		SubCatalogFragment subCatalogFragment = new SubCatalogFragment();
		Bundle args = new Bundle();
		ArrayList<Integer> newPages = new ArrayList<Integer>(pages);
		newPages.add(position);
		// The tapped position is used as an index into the application-wide category list for both
		// the name and the ID.
		args.putString("name", AportApplication.getInstance().getData().categories.get(position).getName());
		args.putIntegerArrayList("pages", newPages);
		args.putInt("cat_id", AportApplication.getInstance().getData().categories.get(position).getCategoryID());
		subCatalogFragment.setArguments(args);
		// Marks the return from the back stack, so onViewCreated keeps the current adapter instead
		// of building an empty one.
		isPopStack = true;
		getAportActivity().addFragment(subCatalogFragment, true, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		getAportActivity().setTypeToogleMenuItem(AportMainActivity.TypeToogleMenuItem.CATALOG);
	}

	@Override
	public void onSucceed(final List<Category> result) {
		// Results are appended. Only one request runs at a time and it starts only while the adapter
		// is empty, so rows are not duplicated.
		isLoadingNewData = false;
		AportApplication.getInstance().getData().categories.addAll(result);
		catalogAdapter.notifyDataSetChanged();

		finishedLoadDataServer();
	}

	/** {@inheritDoc} */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = (ListView) view.findViewById(R.id.fr_catalog_list_categories);
		this.textErrorCard = (FontTextView) view.findViewById(R.id.fr_catalog_error_text);
		this.connectTextView = (TextView) view.findViewById(R.id.fr_catalog_internet_change_text);

		// On a return from the back stack the earlier adapter and its rows are reused; otherwise a
		// new adapter is created for this activity.
		if (!isPopStack) {
			this.catalogAdapter = new CatalogAdapter(getAportActivity());
		}
		listView.setAdapter(catalogAdapter);
		listView.setOnItemClickListener(this);
		catalogAdapter.notifyDataSetChanged();
		pages.clear();
		getAportActivity().setDrawerToogleIndicatorEnabled(true);
	}

	/** {@inheritDoc} */
	@Override
	public void runActionChangeStatusInternet(final boolean conn) {
		if (conn) {
			actionAvailableInternet();
		} else {
			actionNotAvailableInternet();
		}

	}

	/** {@inheritDoc} */
	@Override
	protected int getProgressStringId() {
		return R.string.text_load_categories_title_data;
	}
}
