/*
 * Connects MultipleResultsFragment's annotated fields to views in its inflated layout and routes
 * the not-found button's clicks to onResultNotFoundButtonClick. The constructor does the lookups
 * and fails if a required id is missing from the layout. unbind undoes this once, clearing the
 * fields and the listener so the fragment stops holding the views.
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

public class MultipleResultsFragment_ViewBinding implements Unbinder {
  private MultipleResultsFragment target;

  /**
   * Kept separately so unbind can still detach the listener after the fragment field is cleared.
   */
  private View notFoundButtonView;

  @UiThread
  public MultipleResultsFragment_ViewBinding(final MultipleResultsFragment target, View source) {
    this.target = target;

    View view;
    target.searchResultTopText = Utils.findRequiredViewAsType(source, R.id.searchResultTopText, "field 'searchResultTopText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.multipleResultNotFoundButton, "field 'multipleResultNotFoundButton' and method 'onResultNotFoundButtonClick'");
    target.multipleResultNotFoundButton = view;
    notFoundButtonView = view;
    // Clicks that follow an already-handled one too closely are dropped, so a quick double tap
    // calls finish once.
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
    MultipleResultsFragment target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultTopText = null;
    target.multipleResultNotFoundButton = null;

    notFoundButtonView.setOnClickListener(null);
    notFoundButtonView = null;
  }
}
