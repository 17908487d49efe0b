/*
 * Maps the footer states onto a spinner's visibility and a hint's text, using views from the
 * footer layout that the base constructor inflates and adds. init runs once that is done, finds
 * the views and sets RESET so the pull hint shows from the start.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.dcloud.H554B8D4B.R;

/**
 * Footer of the pull-to-refresh views: a spinner and a hint for loading the next page, and the
 * all-loaded text once there is no more data.
 */
public class FooterLoadingLayout extends LoadingLayout {

    private View footerContent;
    private ProgressBar progressBar;
    private TextView hintTextView;

    public FooterLoadingLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        footerContent = findViewById(R.id.pull_to_load_footer_content);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_load_footer_progressbar);
        hintTextView = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
        // curState starts at NONE, so this is a real change and onReset runs.
        setState(State.RESET);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // Inflated without a parent; LoadingLayout adds it with its own layout params.
        return LayoutInflater.from(context).inflate(R.layout.views_pull_to_load_footer, null);
    }

    @Override
    public int getContentSize() {
        // Before the first layout the height is 0, so 50 dp is used: 150 px at density 3, the cast
        // dropping any fraction.
        if (footerContent != null && footerContent.getHeight() > 0) {
            return footerContent.getHeight();
        }
        return (int) (50 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onReset() {
        progressBar.setVisibility(View.GONE);
        // RESET and PULL_TO_REFRESH look alike: the pull hint, no spinner.
        hintTextView.setText(R.string.pull_to_load_footer_pull_label);
    }

    @Override
    protected void onPullToRefresh() {
        progressBar.setVisibility(View.GONE);
        hintTextView.setText(R.string.pull_to_load_footer_pull_label);
    }

    @Override
    protected void onReleaseToRefresh() {
        progressBar.setVisibility(View.GONE);
        hintTextView.setText(R.string.pull_to_load_footer_release_label);
    }

    @Override
    protected void onRefreshing() {
        progressBar.setVisibility(View.VISIBLE);
        hintTextView.setText(R.string.pull_to_load_footer_loading_label);
    }

    @Override
    protected void onNoMoreData() {
        progressBar.setVisibility(View.GONE);
        hintTextView.setText(R.string.pull_to_load_footer_no_more_data);
    }

}
