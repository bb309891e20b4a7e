/*
 * Looks up the login and register buttons and sets click listeners that call ShopActivity's
 * handlers. It keeps both views so that unbind() can remove those listeners and drop every
 * reference; a second unbind then throws.
 */
package com.jaltatia.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrenix.R;

/**
 * Binds ShopActivity's login bar buttons to their click handlers. unbind() removes them again.
 */
public class ShopActivity_ViewBinding implements Unbinder {
  private ShopActivity target;

  private View gotoLoginButtonView;

  private View gotoRegisterButtonView;

  @UiThread
  public ShopActivity_ViewBinding(ShopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShopActivity_ViewBinding(final ShopActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the layout lacks the id, and names the bound method in its
    // message.
    view = Utils.findRequiredView(source, R.id.gotoLoginButton, "method 'onLoginButtonClick'");
    gotoLoginButtonView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gotoRegisterButton, "method 'onRegisterButtonClick'");
    gotoRegisterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClick();
      }
    });
  }

  /**
   * The views are kept only so their listeners can be removed here.
   */
  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    gotoLoginButtonView.setOnClickListener(null);
    gotoLoginButtonView = null;
    gotoRegisterButtonView.setOnClickListener(null);
    gotoRegisterButtonView = null;
  }
}
