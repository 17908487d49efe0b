/*
 * Base of the app's FragmentActivity screens, with shared helpers for views, toasts, the keyboard
 * and cancelling requests. checkPerms asks only for the permissions not yet granted; the system's
 * answer arrives in onRequestPermissionsResult, which passes the still-denied list to the
 * PermissionCallback set beforehand. The static notGranted and stillDenied are shared with
 * BaseFragment, so both report denials the same way.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.ToastUtils;
import com.drabetro.cloud.utils.ImageLoadUtils;
import com.drabetro.ctmediacloud.OpenCmsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's screens: onCreate sets the layout and then runs initData, initView and afterViewInit
 * in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, PermissionRequester {

    /**
     * Request code of this class's own permission requests; a result carrying any other code never
     * reaches the callback.
     */
    private static final int REQUEST_PERMISSIONS = 0x7f01;

    /**
     * Set in onCreate before initData, so subclasses can use it throughout setup.
     */
    protected Activity activity;
    /**
     * One callback at a time: setting another replaces it, and with none set the results are
     * dropped.
     */
    private PermissionCallback permissionCallback;

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected void afterViewInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The image loader is set up before the layout and the init steps, which may load images.
        ImageLoadUtils.init(this);
        setContentView(getLayoutId());
        // Runs after setContentView, so initData can already find views, and initView then sees
        // the loaded data.
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // Unchecked cast: a wrong T surfaces as a ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    /** Finishes acti with the transition of tag (1 = close). */
    protected void finishActi(Activity acti, int tag) {
        acti.finish();
        AnimationUtil.setAcitiityAnimation(acti, tag);
    }

    protected void showToast(int resId) {
        ToastUtils.show(this, getString(resId));
    }

    protected void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    protected void closeKeyboard() {
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void setPermissionCallback(PermissionCallback callback) {
        this.permissionCallback = callback;
    }

    /** True when all are granted; otherwise asks for the missing ones and answers through the callback. */
    protected boolean checkPerms(String[] permissions) {
        List<String> missing = notGranted(this, permissions);
        // When all are granted, no request is made and the callback is not called.
        if (missing.isEmpty()) {
            return true;
        }
        // Asks only for the missing ones, so the callback's list covers just these.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            permissionCallback.noPermission(stillDenied(permissions, grantResults));
        }
    }

    /**
     * The permissions, in the order given, that context does not hold; an empty array gives an
     * empty list.
     */
    static List<String> notGranted(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    static List<String> stillDenied(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied, e.g. permissions [CAMERA,
            // STORAGE] with results [GRANTED] give [STORAGE]; empty results deny them all.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }

    protected void cancelApiRequest(OpenCmsClient client) {
        // Null is accepted for a request that was never started.
        if (client != null) {
            client.cancel();
        }
    }
}
