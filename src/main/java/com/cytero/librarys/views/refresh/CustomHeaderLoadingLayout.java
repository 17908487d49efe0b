/*
 * Supplies the pull-to-refresh header view. It inflates its own layout, looks up the arrow,
 * progress bar and hint text, and redraws them as the base LoadingLayout reports the pull,
 * release, refreshing and reset states. One hasMoreData flag, set from outside through
 * setHasMoreData, overrides every state so that only the all-loaded hint shows once nothing is
 * left. The last-update time views are always hidden, and getContentSize reports the header
 * content height to the base class.
 */
package com.cytero.librarys.views.refresh;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.dcloud.H554B8D4B.R;

public class CustomHeaderLoadingLayout extends LoadingLayout {

    static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();


    public CustomHeaderLoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public CustomHeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private RelativeLayout headerContent;
    private TextView lastUpdateTimeText;
    private TextView hintTextView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private Animation rotateAnimation;
    private TextView timeTextView;
    /**
     * Defaults to true, so the normal pull hints show until a caller reports there is nothing
     * more. Changing it does not redraw anything: the new value takes effect at the next state
     * callback.
     */
    private boolean hasMoreData = true;

    /**
     * Runs after super(...) returns. The lookups below expect the header layout's children to be
     * present by then, and every state method uses these fields without null checks.
     */
    private void init(Context context) {
        setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        headerContent = (RelativeLayout) findViewById(R.id.pull_to_refresh_header_content);
        arrowImageView = (ImageView) findViewById(R.id.pull_to_refresh_header_arrow);
        hintTextView = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
        timeTextView = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        lastUpdateTimeText = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
        progressBar = (ProgressBar) findViewById(R.id.pull_to_refresh_header_progressbar);

        arrowImageView.setScaleType(ImageView.ScaleType.CENTER);

        // Two full turns (0 to 720 degrees) about the view's centre, repeated forever at 500 ms
        // per cycle with constant speed; setFillAfter keeps the last frame when it stops.
        rotateAnimation = new RotateAnimation(0f, 720f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);


        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(LINEAR_INTERPOLATOR);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // Inflated with no parent, so the layout params on the XML root are not applied here;
        // where the view goes is up to the caller of createLoadingView.
        View container = LayoutInflater.from(context).inflate(R.layout.pull_refresh_refresh_header2, null);
        return container;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // The label argument is ignored: both the time caption and the time value are hidden
        // whatever is passed.
        lastUpdateTimeText.setVisibility(View.GONE);
        timeTextView.setVisibility(View.GONE);
    }

    @Override
    public int getContentSize() {
        // Uses the header's on-screen height when the content view was found. Otherwise it falls
        // back to 60 dp in pixels, e.g. 180 px at density 3.0; the int cast truncates fractions.
        if (null != headerContent) {
            return headerContent.getHeight();
        }
        return  (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
        super.onStateChanged(curState, oldState);
    }

    @Override
    protected void onPullToRefresh() {
        // Clears any rotation left by onPull so that the down arrow starts upright.
        resetArrow();
        arrowImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        arrowImageView.setImageResource(R.drawable.pull_refresh_pull_arrow_down);
        // With no more data, both indicators are removed (GONE, not just hidden) and the
        // all-loaded hint replaces the pull hint; the same branch repeats in every state method.
        if (this.hasMoreData) {
            hintTextView.setText("下拉可以加载");
        } else {
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintTextView.setText("已加载全部内容");
        }
    }

    @Override
    protected void onReleaseToRefresh() {
        arrowImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Does not reset the matrix, so the rotation from the last onPull stays applied to the
        // up-arrow image.
        arrowImageView.setImageResource(R.drawable.pull_refresh_pull_arrow_up);
        if (this.hasMoreData) {
            hintTextView.setText("松开后加载");
        } else {
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintTextView.setText("已加载全部内容");
        }
    }

    @Override
    protected void onReset() {
        // Shows the same views as onPullToRefresh but leaves the arrow matrix untouched.
        arrowImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        arrowImageView.setImageResource(R.drawable.pull_refresh_pull_arrow_down);
        if (this.hasMoreData) {
            hintTextView.setText("下拉可以加载");
        } else {
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintTextView.setText("已加载全部内容");
        }
    }

    @Override
    protected void onRefreshing() {
        resetArrow();
        arrowImageView.clearAnimation();
        // INVISIBLE keeps the arrow's space in the layout while the progress bar shows.
        arrowImageView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        if (this.hasMoreData) {
            hintTextView.setText("正在载入，请稍候...");
        } else {
            arrowImageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            hintTextView.setText("已加载全部内容");
        }
    }

    @Override
    public void onPull(float scaleOfLayout) {
        // Maps the pull fraction to an angle, e.g. 0.5 gives 90 degrees and 1.0 gives 180,
        // rotating about the image's top-left corner (0, 0) rather than its centre.
        float angle = scaleOfLayout * 180f;
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, 0, 0);
        arrowImageView.setImageMatrix(matrix);
    }

    private void resetArrow() {
        // An identity rotation undoes whatever onPull set, and clearAnimation stops any view
        // animation running on the arrow.
        float angle = 0f;
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, 0, 0);
        arrowImageView.setImageMatrix(matrix);
        arrowImageView.clearAnimation();
    }

    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
    }

}
