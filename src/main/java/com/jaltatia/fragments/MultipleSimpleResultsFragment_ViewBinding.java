/*
 * Attaches MultipleSimpleResultsFragment's header text view and not-found button to views from the
 * given root, then forwards button clicks to onResultNotFoundButtonClick. Any required id absent
 * from the layout makes the constructor fail. Calling unbind once nulls the fields, detaches the
 * listener and drops the target. A repeated unbind call throws.
 */
package com.jaltatia.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrenix.R;

public class MultipleSimpleResultsFragment_ViewBinding implements Unbinder {
  private MultipleSimpleResultsFragment target;

  /**
   * Held on its own so unbind can remove the listener even though the fragment field is nulled
   * first.
   */
  private View notFoundButtonView;

  @UiThread
  public MultipleSimpleResultsFragment_ViewBinding(final MultipleSimpleResultsFragment target,
      View source) {
    this.target = target;

    View view;
    target.searchResultTopText = Utils.findRequiredViewAsType(source, R.id.searchResultTopText, "field 'searchResultTopText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.multipleResultNotFoundButton, "field 'multipleResultNotFoundButton' and method 'onResultNotFoundButtonClick'");
    target.multipleResultNotFoundButton = view;
    notFoundButtonView = view;
    // Debouncing ignores a click that closely follows a handled one, so finish runs once per tap
    // burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResultNotFoundButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MultipleSimpleResultsFragment target = this.target;
    // target is nulled by the first unbind, which is how a second call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultTopText = null;
    target.multipleResultNotFoundButton = null;

    notFoundButtonView.setOnClickListener(null);
    notFoundButtonView = null;
  }
}
