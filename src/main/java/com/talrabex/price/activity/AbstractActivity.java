package com.talrabex.price.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.talrabex.price.R;
import com.talrabex.price.fragments.WebViewFragment;

/**
 * Base activity for fragment hosting. Subclasses supply the container view id, and every
 * transaction is skipped once the activity is destroyed.
 */
public abstract class AbstractActivity extends SherlockFragmentActivity {

	private static final int UIOPTION_NONE = 0;
	/**
	 * Same value as the platform's split-when-narrow UI option; 0 means no split.
	 */
	private static final int UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW = 1;
	private boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public abstract int getFragmentTransactionReplacementResource();

	/**
	 * Clears the current backstack of the fragment manager.
	 * */
	public void clearFragmentBackStack() {
		FragmentManager fm = getSupportFragmentManager();
		// Count is read once, and each immediate pop removes exactly one entry, so the loop
		// empties the stack.
		int count = fm.getBackStackEntryCount();
		for (int i = 0; i < count; ++i) {
			fm.popBackStackImmediate();
		}
	}

	public void modifyUIOptionsSherlockBar(SherlockFragment fragment) {
		// Exact class match: subclasses of WebViewFragment get no split bar.
		if (fragment.getClass() == WebViewFragment.class) {
			getSherlock().setUiOptions(UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

		} else
			getSherlock().setUiOptions(UIOPTION_NONE);
	}

	/**
	 * Replace existing fragment from the container with a new fragment. Passed
	 * Fragment is added to the backStack if addToBackStack is true.
	 * 
	 * @param fragment
	 *            New fragment
	 */
	public void replaceFragment(SherlockFragment fragment, boolean addToBackStack) {
		// Committing on a destroyed activity would fail, so the call is silently ignored.
		if (!isDestroyed) {
			// The class name is used both as back stack name and as tag. Two fragments of the same
			// class share a tag.
			String fragmentName = fragment.getClass().getName();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			if (addToBackStack == true) {
				ft.addToBackStack(fragmentName);
			}
			ft.replace(getFragmentTransactionReplacementResource(), fragment, fragmentName);
			// Avoids the exception when committing after onSaveInstanceState; such a change may be
			// lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	private void setAnimation(FragmentTransaction ft) {
		ft.setCustomAnimations(R.anim.slide_in_left_fr_enter,
				R.anim.slide_in_left_fr_exit, R.anim.slide_in_right_fr_pop_enter,
				R.anim.slide_in_right_fr_pop_exit);
	}

	/**
	 * Add Fragment without animation.
	 * 
	 * @param fragment
	 *            Fragment to add
	 * @param addToBackStack
	 *            true to add to the BackStack
	 */
	public void addFragment(SherlockFragment fragment, boolean addToBackStack) {
		// Delegates with useAnim false.
		addFragment(fragment, false, addToBackStack);
	}

	/**
	 * Add Fragment.
	 * 
	 * @param fragment
	 *            Fragment to add
	 */
	public void addFragment(SherlockFragment fragment, boolean useAnim,
			boolean addToBackStack) {

		if (!isDestroyed) {
			String fragmentName = fragment.getClass().getName();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (addToBackStack == true)
				ft.addToBackStack(fragmentName);
			if (useAnim == true)
				setAnimation(ft);
			ft.add(getFragmentTransactionReplacementResource(), fragment, fragmentName);
			ft.commitAllowingStateLoss();

		}
	}

	/**
	 * Replace existing fragment from the container with a new fragment. Passed
	 * Fragment is added to the backStack if addToBackStack is true.
	 * 
	 * @param fragment
	 *            New fragment
	 */
	public void replaceFragment(SherlockFragment fragment, boolean useAnim,
			boolean addToBackStack) {

		if (!isDestroyed) {
			String fragmentName = fragment.getClass().getName();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (addToBackStack == true)
				ft.addToBackStack(fragmentName);
			if (useAnim == true)
				setAnimation(ft);
			ft.replace(getFragmentTransactionReplacementResource(), fragment, fragmentName);
			ft.commitAllowingStateLoss();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this point every add/replace call is a no-op.
		isDestroyed = true;
	}

}
