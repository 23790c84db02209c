/*
 * Binds LoginActivity's loginCheck and loginXieyi fields to their views under the decor view, or
 * under a given root, and fails if either view is missing or of the wrong type.
 */
package com.talbevel.android.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talbevel.android.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.loginCheck = Utils.findRequiredViewAsType(source, R.id.login_check, "field 'loginCheck'", CheckBox.class);
    target.loginXieyi = Utils.findRequiredViewAsType(source, R.id.login_xieyi, "field 'loginXieyi'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is cleared first; the fields are then nulled so the
    // activity stops holding the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginCheck = null;
    target.loginXieyi = null;
  }
}
