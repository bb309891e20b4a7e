/*
 * Binds the views of one search result row to the matching fields of a SimpleSearchResultAdapter.
 * It looks each view up by id in the source view and assigns it into the target. unbind clears
 * those fields again and may be called only once.
 */
package com.jaltatia.adapters;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrenix.R;

public class SimpleSearchResultAdapter_ViewBinding implements Unbinder {
  private SimpleSearchResultAdapter target;

  @UiThread
  public SimpleSearchResultAdapter_ViewBinding(SimpleSearchResultAdapter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not of the given type. The quoted
    // field name appears in that error message.
    target.searchResultItemCover = Utils.findRequiredViewAsType(source, R.id.searchResultItemCover, "field 'searchResultItemCover'", ImageView.class);
    target.searchResultItemIsbn = Utils.findRequiredViewAsType(source, R.id.searchResultItemIsbn, "field 'searchResultItemIsbn'", TextView.class);
    // The name label is looked up without a type check, so any View type is accepted.
    target.searchResultItemNameLabel = Utils.findRequiredView(source, R.id.searchResultItemNameLabel, "field 'searchResultItemNameLabel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleSearchResultAdapter target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchResultItemCover = null;
    target.searchResultItemIsbn = null;
    target.searchResultItemNameLabel = null;
  }
}
