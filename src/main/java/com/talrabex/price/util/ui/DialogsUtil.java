/*
 * Builds Android AlertDialogs for error notices and for location and exit prompts. Each public
 * factory passes a string resource id, and any button listeners, to an overload of
 * getAportStructure. That overload sets the message and buttons on an AlertDialog.Builder and
 * returns the created dialog without showing it, so the caller must call show(). Listeners that
 * cast the context to AportMainActivity need that activity as the context.
 */
package com.talrabex.price.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.talrabex.price.R;
import com.talrabex.price.activity.AportMainActivity;
import com.talrabex.price.gps.AportLocationHelper;

public final class DialogsUtil {

	public static Dialog getErrorServerDataDialog(final Context context) {
		// Goes through the two-argument overload, so the dialog gets a single OK button that only
		// dismisses it; the other plain error dialogs below work the same way.
		return getAportStructure(context, R.string.allow_error_responce_server);
	}
	
	public static Dialog getNoInternetTextDialog(final Context context) {
		return getAportStructure(context, R.string.allow_error_no_internet);
	}
	
	public static Dialog getNoSearchTextDialog(final Context context) {
		return getAportStructure(context, R.string.allow_error_request_search);
	}

	/**
	 * The message resource comes from the caller, so any string id can be shown in this one-button
	 * form.
	 */
	public static Dialog getNoFilterTextDialog(final Context context, int text) {
		return getAportStructure(context, text);
	}
	
	public static Dialog getNoGalleryDialog(final Context context) {
		return getAportStructure(context, R.string.allow_error_gallery);
	}
	
	public static Dialog getNoWebBrowserDialog(final Context context) {
		return getAportStructure(context, R.string.allow_error_browser);
	}
	
	public static Dialog getNoGooglePlayDialog(final Context context) {
		return getAportStructure(context, R.string.allow_error_google_play);
	}
	
	/**
	 * The context must be an AportMainActivity, because both buttons cast it on click. Yes opens
	 * the system location settings with request code AportLocationHelper.GPS_ENABLE for the
	 * activity's result handler. No shows a warning and still calls onComplatedLocationAction, so
	 * the location flow ends on either choice.
	 */
	public static Dialog getNoGpsDialog(final Context context) {
		// Goes through the four-argument overload, so both listeners below replace the default
		// dismiss-only No button.
		return getAportStructure(context, R.string.allow_gps_request, 
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
	            	((AportMainActivity) context).startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 
            				AportLocationHelper.GPS_ENABLE);
					dialog.dismiss();
                }
			},
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	Toast.makeText(context, R.string.toast_text_error_coordinate, Toast.LENGTH_LONG).show();
        			((AportMainActivity) context).onComplatedLocationAction();
					dialog.dismiss();
                }
             }
		);
	}
	
	/**
	 * Goes through the three-argument overload, so the buttons read Yes and No, and No only
	 * dismisses.
	 */
	public static Dialog getAllowGeoDataDialog(final Context context) {
		return getAportStructure(context, R.string.allow_request, 
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
            		// When location is off, Yes only closes the dialog and starts no updates.
            		if(AportLocationHelper.getInstance().isLocationEnabled(context)) {
            			AportLocationHelper.getInstance().enableLocationUpdates();
            		}
					dialog.dismiss();
                }
			});
	}
	
	public static Dialog getAllowGeoDataCancelDialog(final Context context) {
		return getAportStructure(context, R.string.allow_cancel_request, 
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
            		// Yes shows the warning and stops updates only when location is enabled;
            		// otherwise it just closes the dialog.
            		if(AportLocationHelper.getInstance().isLocationEnabled(context)) {
	                	Toast.makeText(context, R.string.toast_text_error_coordinate, Toast.LENGTH_LONG).show();
            			AportLocationHelper.getInstance().disableLocationUpdates();
            		}
					dialog.dismiss();
                }
			});
	}
	
	/**
	 * The parameter is typed Context, but the listener casts it to AportMainActivity, so any other
	 * context fails with ClassCastException when Yes is clicked.
	 */
	public static Dialog getExitDialog(final Context activity) {
		return getAportStructure(activity, R.string.allow_exit_message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
				// The dialog is dismissed before the activity finishes, so it is no longer showing
				// when the activity closes.
				dialog.dismiss();
				((AportMainActivity)activity).finish();
            }
         }
		);
	}
	
	private static Dialog getAportStructure(final Context context, int string) {
		// Passes R.string.ok as the label of the single button.
		return getAportStructure(context, string, R.string.ok);
	}
	
	/**
	 * The only public overload; it fixes the labels to Yes and No, so callers supply just the
	 * message and the positive action.
	 */
	public static Dialog getAportStructure(final Context context, int string, 
			OnClickListener positiveOCL) {
		return getAportStructure(context, string, positiveOCL, R.string.yes, R.string.no);
	}
	
	private static Dialog getAportStructure(final Context context, int string, 
			OnClickListener positiveOCL, OnClickListener negativeOCL) {
		// Supplies Yes and No labels for a dialog where the caller controls both buttons.
		return getAportStructure(context, string, positiveOCL, negativeOCL, R.string.yes, R.string.no);
	}
	
	private static Dialog getAportStructure(final Context context, int string, 
			OnClickListener positiveOCL, int positiveText, int negativeText) {
		// The No button gets its own dismiss-only listener here, so only the positive action is up
		// to the caller.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(string);
		builder.setPositiveButton(positiveText, positiveOCL)
			   .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int id) {
	                		dialog.dismiss();
	                	}
	               }
		);
		return builder.create();
	}
	
	private static Dialog getAportStructure(final Context context, int string, 
			OnClickListener positiveOCL, OnClickListener negativeOCL,
			int positiveText, int negativeText) {
		// Both listeners come straight from the caller, so nothing here adds a dismiss step of its
		// own.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(string);
		builder.setPositiveButton(positiveText, positiveOCL)
			   .setNegativeButton(negativeText, negativeOCL);
		return builder.create();
	}
	
	/**
	 * Single-button form; the ok argument is the label resource, and clicking only dismisses the
	 * dialog.
	 */
	private static Dialog getAportStructure(final Context context, int string, int ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(string);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
            	   dialog.dismiss();
               }
		});
		return builder.create();
	}

	/**
	 * This method allows to check whether the activity (Activity) is finishing
	 * 
	 * @param activity
	 * @return boolean value, is there a procedure to finish the work of this activity
	 */
	public static boolean	isActivityFinishing(Activity activity) {
		// Delegates to Activity.isFinishing, so the activity must not be null.
		return activity.isFinishing();
	}
	
}
