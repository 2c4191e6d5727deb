/*
 * A loading panel that inflates a progress bar and a message text into itself. showMessage swaps
 * the spinner for a text message, and hideMessage hides that text again.
 */
package com.cms.xml.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cms.xml.R;

public class CustomProgressView extends FrameLayout {

    private CustomTextView messageView;
    private ProgressBar progressBar;

    public CustomProgressView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the inflation is skipped, so both view fields stay null there.
        if (isInEditMode()) {
            return;
        }
        initViews();


    }

    public CustomProgressView(Context context) {
        // Every constructor ends in the three-argument one, so initViews runs from a single place.
        this(context, null);

    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_progress, this);
        messageView = (CustomTextView) findViewById(R.id.textview_loading_message);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_loading);
    }

    public void showMessage(String message) {
        progressBar.setVisibility(GONE);
        messageView.setVisibility(VISIBLE);
        messageView.setText(message);
    }

    /**
     * Only the message is hidden; the progress bar keeps whatever visibility it had, which is GONE
     * after showMessage.
     */
    public void hideMessage() {
        messageView.setVisibility(GONE);
    }

}
