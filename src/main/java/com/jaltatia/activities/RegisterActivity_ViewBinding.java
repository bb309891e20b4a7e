/*
 * Connects a RegisterActivity to its view tree. The constructor finds each required view by id,
 * casts the form fields and layouts to their declared types and stores them in the activity. It
 * also attaches debounced click listeners that forward to the activity's handlers. Both policy
 * layouts route to the same toggle handler, and the policy link gets a listener without being
 * stored in the activity. unbind may run once; it clears the activity's fields and detaches every
 * listener so that nothing here still refers to the activity.
 */
package com.jaltatia.activities;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrenix.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View policyButtonUncheckedView;

  private View policyButtonCheckedView;

  private View registerButtonView;

  private View policyLinkView;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // The decor view is the search root, so the bound ids may sit anywhere in the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class makes the lookup throw with the quoted description
    // in its message, so binding fails at once rather than leaving a field null.
    target.emailField = Utils.findRequiredViewAsType(source, R.id.emailField, "field 'emailField'", EditText.class);
    target.passwordField = Utils.findRequiredViewAsType(source, R.id.passwordField, "field 'passwordField'", EditText.class);
    target.passwordRepeatField = Utils.findRequiredViewAsType(source, R.id.passwordRepeatField, "field 'passwordRepeatField'", EditText.class);
    target.nameField = Utils.findRequiredViewAsType(source, R.id.nameField, "field 'nameField'", EditText.class);
    target.surnameField = Utils.findRequiredViewAsType(source, R.id.surnameField, "field 'surnameField'", EditText.class);
    target.phoneNumberField = Utils.findRequiredViewAsType(source, R.id.phoneNumberField, "field 'phoneNumberField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.policyButtonUnchecked, "field 'policyButtonUnchecked' and method 'onAcceptPrivacyPolicyClick'");
    // castView checks the found view against RelativeLayout before it is stored, while the uncast
    // view is kept in policyButtonUncheckedView for unbind.
    target.policyButtonUnchecked = Utils.castView(view, R.id.policyButtonUnchecked, "field 'policyButtonUnchecked'", RelativeLayout.class);
    policyButtonUncheckedView = view;
    // The debouncing listener drops extra clicks arriving before the first one's dispatch
    // finishes, so a quick double tap toggles the policy only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptPrivacyPolicyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.policyButtonChecked, "field 'policyButtonChecked' and method 'onAcceptPrivacyPolicyClick'");
    target.policyButtonChecked = Utils.castView(view, R.id.policyButtonChecked, "field 'policyButtonChecked'", RelativeLayout.class);
    policyButtonCheckedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptPrivacyPolicyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.registerButton, "field 'registerButton' and method 'onRegisterButtonClick'");
    target.registerButton = Utils.castView(view, R.id.registerButton, "field 'registerButton'", RelativeLayout.class);
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterButtonClick();
      }
    });
    // Only a click handler is bound for the link, so unbind has no activity field to clear for it,
    // only the listener.
    view = Utils.findRequiredView(source, R.id.policyLink, "method 'onPolicyLinkClick'");
    policyLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPolicyLinkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // The first call nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailField = null;
    target.passwordField = null;
    target.passwordRepeatField = null;
    target.nameField = null;
    target.surnameField = null;
    target.phoneNumberField = null;
    target.policyButtonUnchecked = null;
    target.policyButtonChecked = null;
    target.registerButton = null;

    // Removing the listeners drops their captured references to the activity.
    policyButtonUncheckedView.setOnClickListener(null);
    policyButtonUncheckedView = null;
    policyButtonCheckedView.setOnClickListener(null);
    policyButtonCheckedView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    policyLinkView.setOnClickListener(null);
    policyLinkView = null;
  }
}
