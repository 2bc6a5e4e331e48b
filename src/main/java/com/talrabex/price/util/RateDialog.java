/*
 * Shows a three-button rating prompt on some calls to checkRateStatus, driven by a launch counter
 * and three boolean flags kept in the app's preferences file through PreferencesUtil. The prompt
 * appears once, from the second call on. While the dislike flag is set, it appears again on every
 * call once the counter passes 30. After the neutral button is pressed it never appears.
 */
package com.talrabex.price.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.talrabex.price.R;

public class RateDialog {
	private static final String LIKE_DIALOG_WAS_SHOWN = "likeDialogWasShown";
	private static final String DISLIKED = "disliked";
	private static final String NOT_DISTURB = "not_disturb";
	public static final String APP_MARKET_URL = "market://details?id=com.talrabex.price";
    private static final int ENOUGH_LAUNCH_COUNT = 30;
	private Activity context;

	public RateDialog(Activity context) {
		this.context = context;
	}

	public void checkRateStatus() {

		// Example: stored 0 gives 1 on the first call, so no prompt; the next call gives 2 and
		// shows it if never shown before. After a dislike it returns once the counter reaches 31.
		int counter = getLaunchCounter() + 1;
        // first prompt: shown once, starting from the second launch
        boolean ifEnoughLaunch = !ifDialogWasShown() && counter > 1;
        boolean ifEnoughLaunchForDislike = (ifDisliked() && counter > ENOUGH_LAUNCH_COUNT);

        if ((ifEnoughLaunch || ifEnoughLaunchForDislike) && !ifSet()) {
			getRateDialog().show();
		}
		// The counter is saved after the check, whether or not the prompt was shown.
		setLaunchCounter(counter);
	}

	private Dialog getRateDialog() {
		// The shown flag is set as soon as the dialog is built, so dismissing it without pressing
		// a button still blocks the first prompt from coming back.
		setDialogWasShown();
		AlertDialog.Builder build = new AlertDialog.Builder(context);
		build.setMessage(R.string.rate);

		build.setPositiveButton(R.string.like,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens the store page, or the no-store dialog without a store app.
						GooglePlayUtil.rateApplication(context);
						// Clearing the dislike flag stops the repeated prompts after launch 30.
						setDislike(false);
						dialog.dismiss();
					}
				});

		build.setNegativeButton(R.string.dislike,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setDislike(true);
						dialog.dismiss();
					}
				});

		build.setNeutralButton(R.string.neutral,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setNotDisturb(true);
						dialog.dismiss();
					}
				});

		return build.create();
	}

	public int getLaunchCounter() {
		return PreferencesUtil.getLaunchCounter(context);
	}

	public void setLaunchCounter(int counter) {
		PreferencesUtil.setLaunchCounter(context, counter);
	}

	public boolean ifDialogWasShown() {
		return PreferencesUtil.getBooleanValue(context, LIKE_DIALOG_WAS_SHOWN,
				false);
	}

	public void setDialogWasShown() {
		PreferencesUtil.setBooleanValue(context, LIKE_DIALOG_WAS_SHOWN,
				true);
	}

	public boolean ifDisliked() {
		return PreferencesUtil.getBooleanValue(context, DISLIKED,
				false);
	}

	public void setDislike(boolean disliked) {
		PreferencesUtil.setBooleanValue(context, DISLIKED,
				disliked);
	}

	public boolean ifSet() {
		return PreferencesUtil.getBooleanValue(context, NOT_DISTURB,
				false);
	}

	public void setNotDisturb(boolean set) {
		PreferencesUtil.setBooleanValue(context, NOT_DISTURB, set);
	}
}
