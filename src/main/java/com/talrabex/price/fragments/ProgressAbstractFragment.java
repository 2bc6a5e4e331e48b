/*
 * Base for fragments that show a rotating progress indicator and report server errors in a dialog.
 * onViewCreated finds progress_group_container and its image in the layout, loads the rotation and
 * sets the caption from the subclass's getProgressStringId, so subclass layouts must contain these
 * ids and the helpers work only after that call. The start and stop helpers toggle the indicator
 * and can hide or show a content view in the opposite way. checkError parses a response body as
 * JSON and shows meta.message when it is present.
 */
package com.talrabex.price.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talrabex.price.R;
import com.talrabex.price.dao.AportServerResponse;
import com.talrabex.price.view.FontTextView;
import com.google.gson.Gson;

public abstract class ProgressAbstractFragment extends AbstractFragment {

    /**
     * Container holding the spinner image and caption; VISIBLE while loading and GONE otherwise.
     */
    protected View progressView;
    protected ImageView imageProgress;

    private Animation animRotation;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progress_group_container);
        imageProgress = (ImageView) progressView.findViewById(R.id.progress_load_content);
        animRotation = AnimationUtils.loadAnimation(getAportActivity(), R.anim.repeat_rotate);
        // The caption comes from the subclass, for example the tape-loading text in
        // ResultFilterFragment.
        setProgressText(getProgressStringId());
    }

    protected void setProgressText(int stringId) {
        FontTextView textProgress = (FontTextView) progressView.findViewById(R.id.progress_load_title_process);
        textProgress.setText(stringId);
    }

    /**
     * The given content view becomes INVISIBLE while the progress is shown, so it keeps its layout
     * space.
     */
    protected void startAnimation(View view) {
        startAnimation();
        view.setVisibility(View.INVISIBLE);
    }

    protected void startAnimation() {
        imageProgress.startAnimation(animRotation);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * The opposite of startAnimation(View): the indicator becomes GONE and the content view
     * visible again.
     */
    protected void stopAnimation(View view) {
        stopAnimation();
        view.setVisibility(View.VISIBLE);
    }

    protected void stopAnimation() {
        imageProgress.clearAnimation();
        progressView.setVisibility(View.GONE);
    }

    /**
     * Parse failures are only logged; a body without meta, or one that does not parse, shows no
     * dialog.
     */
    protected void checkError(String responseText) {
        Gson gson = new Gson();
        AportServerResponse error = null;
        try {
            error = gson.fromJson(responseText, AportServerResponse.class);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
        if (error != null && error.meta != null) {
            createErrorDialog(error.meta.message);
        }
    }

    public void createErrorDialog(String message) {
        // A null or empty message shows nothing; otherwise the dialog has one neutral button that
        // just dismisses it.
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setNeutralButton(R.string.neutral, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    protected abstract int getProgressStringId();
}
