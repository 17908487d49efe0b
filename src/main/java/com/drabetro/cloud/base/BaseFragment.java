/*
 * Base of the app's tab-page fragments. The cached root view keeps its ButterKnife bindings until
 * onDestroy, since it outlives each view cycle. Visibility comes from two sources, the
 * user-visible hint a pager sets and onResume/onPause, and both report through onFragmentResume
 * and onFragmentPause. Permissions follow BaseActivity's scheme with their own request code and
 * BaseActivity's static helpers.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The app's tab pages. The root view is made once: inflate, bind, initData, initView,
 * afterViewInit; coming back to the page reuses it as it was.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        PermissionRequester {

    /**
     * This fragment's own request code, checked in onRequestPermissionsResult before the callback
     * is called.
     */
    private static final int REQUEST_PERMISSIONS = 0x7f02;

    /**
     * Set in onAttach; the cast throws ClassCastException if the host context is no Activity.
     */
    protected Activity currentActivity;
    /**
     * Taken at construction, while ImageLoadUtils.init runs later, in onAttach.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Kept across onDestroyView, so coming back to the page skips a new inflate.
     */
    private View rootView;
    private Unbinder unbinder;
    private PermissionCallback permissionCallback;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View rootView);

    protected void afterViewInit() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentActivity = (Activity) context;
        ImageLoadUtils.init(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // back on a page made before: take the same views out of their old parent
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A view may have only one parent; handing it back while still attached makes the
            // framework's addView throw IllegalStateException.
            if (parent != null) {
                parent.removeView(rootView);
            }
            // initData, initView and afterViewInit don't run again on this path, so the page keeps
            // its state.
            return rootView;
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Bound before initData and initView so the bound fields are ready for them.
        unbinder = ButterKnife.bind(this, rootView);
        initData(savedInstanceState);
        initView(rootView);
        afterViewInit();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbound only here, because the root view and its bindings outlive onDestroyView.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // let the touch go on to scrolling
        return false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Works only after the first onCreateView; before that rootView is null and this throws
        // NullPointerException.
        return (T) rootView.findViewById(id);
    }

    /** Load the page's data again; pages override it. */
    public void reloadData() {
    }

    /** The host's tab bar left this page's tab. */
    public void onTabPauseFragment() {
    }

    /** The host's tab bar came back to this page's tab. */
    public void onTabResumeFragment() {
    }

    /** The page went out of sight (paged away, or the screen paused). */
    public void onFragmentPause() {
    }

    /** The page came into sight. */
    public void onFragmentResume() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Compared before super stores the new value, so repeating the same value fires nothing.
        boolean changed = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Only a resumed page with views reports here, e.g. paging onto a resumed page calls
        // onFragmentResume; a hint set before the views exist reports nothing and onResume takes
        // over.
        if (changed && rootView != null && isResumed()) {
            if (isVisibleToUser) {
                onFragmentResume();
            } else {
                onFragmentPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the user sees reports a resume, so hidden pager pages stay quiet.
        if (getUserVisibleHint()) {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same test as onResume, so each reported resume is matched by a pause.
        if (getUserVisibleHint()) {
            onFragmentPause();
        }
    }

    protected void cancelApiRequest(OpenCmsClient client) {
        if (client != null) {
            client.cancel();
        }
    }

    protected void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /** True when all are granted; otherwise asks for the missing ones and answers through the callback. */
    protected boolean checkPerms(String[] permissions) {
        // Checked against the host activity; asking through the fragment's own requestPermissions
        // brings the answer back to this fragment's onRequestPermissionsResult.
        List<String> missing = BaseActivity.notGranted(currentActivity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        requestPermissions(missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            permissionCallback.noPermission(BaseActivity.stillDenied(permissions, grantResults));
        }
    }
}
