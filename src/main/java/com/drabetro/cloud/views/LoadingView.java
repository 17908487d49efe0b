/*
 * A full-cover state panel over a list with four looks, each set by one method: spinner
 * (startLoading), failure message with retry (loadFailed), empty message (showNoData) and hidden
 * (stopLoading, or showLoaded with data). Each method sets visibility, background and tap handling
 * together, so calling them in any order leaves a consistent look. The isLoading flag is only
 * stored; none of the display methods read or change it.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H554B8D4B.R;

/**
 * Covers a list while its first page loads: a spinner while loading, a retry message after a
 * failure (a tap calls FailedClickListener.onRetry), a message when there is no data, hidden
 * otherwise. isLoading is the callers' flag for a request in flight.
 */
public class LoadingView extends FrameLayout {

    public interface FailedClickListener {
        void onRetry();
    }

    private View progressLayout;
    private View messageLayout;
    private ImageView messageImage;
    private TextView messageText;
    private FailedClickListener failedClickListener;
    private boolean isLoading;
    /**
     * One listener instance, attached and removed by takeTaps; it does nothing while no
     * FailedClickListener is set.
     */
    private final OnClickListener retryClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (failedClickListener != null) {
                failedClickListener.onRetry();
            }
        }
    };

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.views_loading, this, true);
        progressLayout = findViewById(R.id.loading_view_progress_layout);
        messageLayout = findViewById(R.id.loading_view_message_layout);
        messageImage = (ImageView) findViewById(R.id.loading_view_message_image);
        messageText = (TextView) findViewById(R.id.loading_view_message_text);
        // Hidden until a caller first asks for a state.
        setVisibility(GONE);
    }

    public void setFailedClickListener(FailedClickListener listener) {
        this.failedClickListener = listener;
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        // Opaque white, so the list below is covered while the spinner shows.
        setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        takeTaps(false);
        progressLayout.setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);
    }

    public void stopLoading() {
        takeTaps(false);
        setVisibility(GONE);
    }

    public void loadFailed() {
        showMessage(R.drawable.loadfail_single_default_bg, R.string.load_fail);
        setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        // Only here does the panel become clickable, so a tap anywhere on it calls onRetry.
        takeTaps(true);
    }

    public void showNoData() {
        showMessage(R.drawable.comment_nodata, R.string.load_fail_null);
        // See-through, so that a pull on the empty list below still shows its header
        setBackgroundColor(Color.TRANSPARENT);
        takeTaps(false);
    }

    /** After an answer: hidden when it has data (true), else the no-data message. */
    public boolean showLoaded(boolean hasData) {
        // Example: showLoaded(false) shows the empty message and returns false; showLoaded(true)
        // hides the panel and returns true, so callers can use the result as "has data".
        if (!hasData) {
            showNoData();
            return false;
        }
        stopLoading();
        return true;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    // Only the failure message takes taps; otherwise touches reach the list below
    private void takeTaps(boolean retry) {
        // setOnClickListener(null) does not clear the clickable flag by itself, hence the explicit
        // setClickable after it.
        setOnClickListener(retry ? retryClick : null);
        setClickable(retry);
    }

    private void showMessage(int imageRes, int textRes) {
        setVisibility(VISIBLE);
        // The spinner and the message share the same space; exactly one of them is shown while the
        // panel is visible.
        progressLayout.setVisibility(GONE);
        messageLayout.setVisibility(VISIBLE);
        messageImage.setImageResource(imageRes);
        messageText.setText(textRes);
    }
}
