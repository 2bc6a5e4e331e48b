/*
 * Provides a text field that takes its title, error icon and the icon's starting visibility from
 * XML attributes and inflates validate_layout. Every edit notifies the registered
 * CommentViewChangeText, getCommentText returns the current text, and setError toggles dividers
 * and icon between normal and error drawings.
 */
package com.talrabex.price.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrabex.price.R;

public class CommentView extends FrameLayout {

    private final FontTextView titleView;
    private final ImageView iconImage;
    private final ImageView headerDivider;
    private final ImageView footerDivider;
    private final EditText textArea;

    private String titleComment;
    private Drawable errorIcon;
    private boolean visibleIconError;
    private CommentViewChangeText commentViewChangeText;

    /**
     * Missing attributes leave the title and icon null, and the icon starts hidden because the
     * flag defaults to false.
     */
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.com_talrabex_price_view_CommentView,
                0, 0);

        titleComment = a.getString(R.styleable.com_talrabex_price_view_CommentView_commentTitle);
        errorIcon = a.getDrawable(R.styleable.com_talrabex_price_view_CommentView_commentErrorIcon);
        visibleIconError = a.getBoolean(R.styleable.com_talrabex_price_view_CommentView_commentVisibleIconError, false);
        // The TypedArray is released right after its values are copied into fields.
        a.recycle();

        final View comment = LayoutInflater.from(context).inflate(R.layout.validate_layout, null);
        titleView = (FontTextView) comment.findViewById(R.id.comment_title);
        iconImage = (ImageView) comment.findViewById(R.id.comment_layout_error_icon);
        headerDivider = (ImageView) comment.findViewById(R.id.comment_layout_divider_header);
        footerDivider = (ImageView) comment.findViewById(R.id.comment_layout_divider_footer);
        textArea = (EditText) comment.findViewById(R.id.comment_layout_text);
        // The first two callbacks are empty; after each edit the listener, when present, is called
        // with no details about the change.
        textArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (commentViewChangeText != null) {
                    commentViewChangeText.changeText();
                }
            }
        });

        titleView.setText(titleComment);
        iconImage.setImageDrawable(errorIcon);
        // INVISIBLE keeps the icon's space reserved, so toggling the error state does not move the
        // text field.
        iconImage.setVisibility(visibleIconError ? VISIBLE : INVISIBLE);
        addView(comment);

    }

    public String getCommentText() {
        return textArea.getText().toString();
    }

    public Drawable getErrorIcon() {
        return errorIcon;
    }

    public String getTitleComment() {
        return titleComment;
    }

    public boolean isVisibleIconError() {
        return visibleIconError;
    }

    /**
     * Holds a single listener; setting a new one replaces the old, and null silences it.
     */
    public void setCommentViewChangeText(CommentViewChangeText commentViewChangeText) {
        this.commentViewChangeText = commentViewChangeText;
    }

    /**
     * Updates the stored flag together with both divider backgrounds and the icon visibility.
     */
    public void setError(boolean error) {

        this.visibleIconError = error;
        if (error) {
            headerDivider.setBackgroundResource(R.drawable.comment_divider_error);
            footerDivider.setBackgroundResource(R.drawable.comment_divider_error);
            iconImage.setVisibility(VISIBLE);
        } else {
            headerDivider.setBackgroundResource(R.drawable.comment_divider);
            footerDivider.setBackgroundResource(R.drawable.comment_divider);
            iconImage.setVisibility(INVISIBLE);
        }

    }

    /**
     * Only the field changes; the icon already drawn stays as set in the constructor.
     */
    public void setErrorIcon(Drawable errorIcon) {
        this.errorIcon = errorIcon;
    }

    /**
     * Only the field changes; the displayed title was set once in the constructor.
     */
    public void setTitleComment(String titleComment) {
        this.titleComment = titleComment;
    }

    /**
     * Only the field changes; setError is what updates the display.
     */
    public void setVisibleIconError(boolean visibleIconError) {
        this.visibleIconError = visibleIconError;
    }

}
