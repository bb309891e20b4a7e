/*
 * Wires a SearchFragment's views to its fields and handlers. The constructor looks up four views
 * under the given root, stores the search field and the clear icon into the fragment, and attaches
 * editor-action, text-change and click listeners that forward to fragment methods. It keeps its
 * own reference to each view and to the text watcher, so unbind can later detach exactly those
 * listeners. unbind is meant to run once after the constructor; a second call throws because the
 * target has already been cleared.
 */
package com.jaltatia.fragments;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talrenix.R;

public class SearchFragment_ViewBinding implements Unbinder {
    private SearchFragment target;
    private View searchEditTextView;
    /**
     * Held so unbind can remove this same watcher instance, since removeTextChangedListener only
     * detaches the instance it is given.
     */
    private TextWatcher searchEditTextWatcher;
    private View searchClearTextIconView;
    private View searchByBarcodeButtonView;
    private View searchByCoverButtonView;

    @UiThread
    public SearchFragment_ViewBinding(final SearchFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent under source, and the description string
        // names the field and methods that depend on the view for that error message.
        view = Utils.findRequiredView(source, R.id.searchEditText,
                "field 'searchEditText', method 'onEditorAction', and method 'afterTextChanged'");
        target.searchEditText = Utils.castView(view, R.id.searchEditText, "field 'searchEditText'",
                EditText.class);
        searchEditTextView = view;
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.onEditorAction(p0, p1, p2);
            }
        });
        // Only afterTextChanged forwards to the fragment; the other two callbacks are empty, so
        // the fragment is told of each edit once the text has changed.
        searchEditTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }
            
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }
            
            public void afterTextChanged(Editable p0) {
                target.afterTextChanged(p0);
            }
        };
        ((TextView) view).addTextChangedListener(searchEditTextWatcher);
        view = Utils.findRequiredView(source, R.id.searchClearTextIcon,
                "field 'searchClearTextIcon' and method 'onSearchClearClick'");
        target.searchClearTextIcon = Utils.castView(view, R.id.searchClearTextIcon,
                "field 'searchClearTextIcon'", ImageView.class);
        searchClearTextIconView = view;
        // DebouncingOnClickListener ignores clicks that follow too closely on a previous one, so
        // rapid taps reach onSearchClearClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSearchClearClick();
            }
        });
        // The barcode and cover layouts are bound only for clicks; no fragment field receives
        // them.
        view = Utils.findRequiredView(source, R.id.searchByBarcodeLayout,
                "method 'onSearchByBarcodeClick'");
        searchByBarcodeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSearchByBarcodeClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.searchByCoverLayout,
                "method 'onSearchByCoverClick'");
        searchByCoverButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onSearchByCoverClick();
            }
        });
    }

    @CallSuper
    public void unbind() {
        // Copying target to a local and nulling the field first makes any later unbind throw
        // instead of clearing twice.
        SearchFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's fields drops its references to the views, so they are not held
        // past unbinding.
        target.searchEditText = null;
        target.searchClearTextIcon = null;

        ((TextView) searchEditTextView).setOnEditorActionListener(null);
        ((TextView) searchEditTextView).removeTextChangedListener(searchEditTextWatcher);
        searchEditTextWatcher = null;
        searchEditTextView = null;
        searchClearTextIconView.setOnClickListener(null);
        searchClearTextIconView = null;
        searchByBarcodeButtonView.setOnClickListener(null);
        searchByBarcodeButtonView = null;
        searchByCoverButtonView.setOnClickListener(null);
        searchByCoverButtonView = null;
    }
}
