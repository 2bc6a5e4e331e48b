/*
 * A dialog with no title and a transparent background that shows a message from dialog_review.
 * Touching outside does not close it, so the OK control is the only way to dismiss it from the
 * dialog itself.
 */
package com.talrabex.price.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talrabex.price.R;
import com.talrabex.price.view.FontTextView;

public class ReviewDialog extends Dialog {


	private FontTextView textReview;
	
	public ReviewDialog(Context context) {
		super(context);
	}

	public ReviewDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_review);
		setCanceledOnTouchOutside(false);
		textReview = (FontTextView)findViewById(R.id.dlg_review_text);
		FontTextView ok = (FontTextView)findViewById(R.id.dlg_review_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReviewDialog.this.dismiss();
			}
		});
	}
	
	public void setTextMessage(CharSequence text){
		// Call this only after onCreate has run, for example after show(), because textReview is
		// looked up there and is still null before that.
		textReview.setText(text);
	}

}
