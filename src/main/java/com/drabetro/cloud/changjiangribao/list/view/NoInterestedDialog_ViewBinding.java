/*
 * Binder that fills the three view fields of a NoInterestedDialog from a source view by id and
 * type; findRequiredViewAsType throws if a required view is missing. unbind clears the fields and
 * drops the target.
 */
package com.drabetro.cloud.changjiangribao.list.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.dcloud.H554B8D4B.R;

public class NoInterestedDialog_ViewBinding<T extends NoInterestedDialog> implements Unbinder {
  protected T target;

  public NoInterestedDialog_ViewBinding(T target, View source) {
    this.target = target;

    target.filterImage = Utils.findRequiredViewAsType(source, R.id.filter_triangle_image, "field 'filterImage'", ImageView.class);
    target.noInterestedView = Utils.findRequiredViewAsType(source, R.id.no_interested_view, "field 'noInterestedView'", LinearLayout.class);
    target.noInterestedDialogLayout = Utils.findRequiredViewAsType(source, R.id.no_interested_dialog_layout, "field 'noInterestedDialogLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // A second unbind call returns here because the first one set target to null.
    if (target == null) {
      return;
    }
    target.filterImage = null;
    target.noInterestedView = null;
    target.noInterestedDialogLayout = null;
    target = null;
  }
}
