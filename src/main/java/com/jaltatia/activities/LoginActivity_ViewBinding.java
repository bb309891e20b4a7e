/*
 * Connects a LoginActivity to its view tree. The constructor looks up each required view by id and
 * stores it in the activity's fields. It also attaches listeners that forward the password field's
 * editor actions and the register, remember and login clicks to the activity's handler methods.
 * The views that carry listeners are kept in this object's own fields so that unbind can detach
 * those listeners later. unbind may run once, after which the activity's view fields are null.
 */
package com.jaltatia.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrenix.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View passwordFieldView;

  private View registerButtonView;

  private View rememberButtonView;

  private View loginButtonView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so each bound id may sit anywhere in the
    // activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw with the quoted description in its message, so a layout
    // change fails at bind time instead of leaving a null field.
    target.usernameField = Utils.findRequiredViewAsType(source, R.id.userNameText, "field 'usernameField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.userPasswordText, "field 'passwordField' and method 'onSendPasswordEditorAction'");
    target.passwordField = Utils.castView(view, R.id.userPasswordText, "field 'passwordField'", EditText.class);
    passwordFieldView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The handler's boolean goes straight back to the TextView, which treats true as the
        // editor action being consumed.
        return target.onSendPasswordEditorAction(p0, p1, p2);
      }
    });
    target.callTextContainer = Utils.findRequiredView(source, R.id.callTextContainer, "field 'callTextContainer'");
    target.activityRootView = Utils.findRequiredView(source, R.id.activityRootView, "field 'activityRootView'");
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'onRegisterButtonClick'");
    target.registerButton = view;
    registerButtonView = view;
    // The debouncing listener drops further clicks that arrive before the first click's dispatch
    // has finished, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rememberButton, "field 'rememberButton' and method 'onRememberPasswordButtonClick'");
    target.rememberButton = view;
    rememberButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRememberPasswordButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.loginButton, "field 'loginButton' and method 'onLoginButtonClick'");
    target.loginButton = view;
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // The first call nulls this.target, so a second call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usernameField = null;
    target.passwordField = null;
    target.callTextContainer = null;
    target.activityRootView = null;
    target.registerButton = null;
    target.rememberButton = null;
    target.loginButton = null;

    ((TextView) passwordFieldView).setOnEditorActionListener(null);
    passwordFieldView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    rememberButtonView.setOnClickListener(null);
    rememberButtonView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
