/*
 * Binds OurActivity's ourTitle field to its view when constructed, using the window's decor view
 * by default, and clears it again in unbind.
 */
package com.talbevel.android.activity.home;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talbevel.android.R;

public class OurActivity_ViewBinding implements Unbinder {
  private OurActivity target;

  public OurActivity_ViewBinding(OurActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OurActivity_ViewBinding(OurActivity target, View source) {
    this.target = target;

    target.ourTitle = Utils.findRequiredViewAsType(source, R.id.our_title, "field 'ourTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OurActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ourTitle = null;
  }
}
