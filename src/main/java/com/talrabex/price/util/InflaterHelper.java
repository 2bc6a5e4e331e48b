package com.talrabex.price.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The helper class to avoid duplicated code in getView
 */
public class InflaterHelper {

	private final Context ctx;

    public InflaterHelper(Context ctx){
		this.ctx = ctx;
	}

	/**
	 * Reuses convertView when it contains the view with checkId, otherwise inflates a new one.
	 * @param convertView view to reuse, may be null
	 * @param viewId id of layout
	 * @param checkId id of any view in this layout
	 */
	public View getInitialView(View convertView, int viewId, int checkId) {
		View v = convertView;
		if (v == null) {
			v = getViewFromInflater(viewId);
		}
		else{
			// A convertView from another layout lacks checkId and must not be reused, so a fresh
			// view is inflated.
			View iv = v.findViewById(checkId);
			if(iv==null){
				v = getViewFromInflater(viewId);
			}
		}
		return v;
	}

	private View getViewFromInflater(int id){
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// No parent is passed, so the view comes back unattached.
		return inflater.inflate(id, null);
	}
}
