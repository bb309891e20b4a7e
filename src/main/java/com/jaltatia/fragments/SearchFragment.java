/*
 * Search panel pushed over an activity: it takes a typed query and opens the shop's generic or
 * second-hand search page, or launches barcode or cover scanning. show adds it with an animation
 * and a back-stack entry. onResume focuses the field and opens the keyboard 200 ms later, and
 * onPause hides the keyboard again. The secondHand flag set by show selects the search URL and the
 * extra passed to both scan activities. Typing toggles the clear icon, which empties the field.
 */
package com.jaltatia.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.jaltatia.CDLApplication;
import com.jaltatia.activities.BaseActivity;
import com.jaltatia.activities.ScanBarcodeActivity;
import com.jaltatia.activities.ScanCoverActivity;
import com.jaltatia.activities.ShopActivity;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SearchFragment extends Fragment {

    private static final String TAG = "SearchFragment";
    public static final String FRAGMENT_TAG = SearchFragment.class.getSimpleName();

    @BindView(R.id.searchEditText)
    EditText searchEditText;

    @BindView(R.id.searchClearTextIcon)
    ImageView searchClearTextIcon;

    private boolean secondHand;

    private InputMethodManager inputMethodManager;

    private CDLApplication app = CDLApplication.getInstance();

    /**
     * containerId must name a view in parentActivity's layout. The back-stack entry lets the back
     * button remove the panel.
     */
    public static SearchFragment show(int containerId, Activity parentActivity, boolean secondHand) {
        SearchFragment searchFragment = new SearchFragment();
        parentActivity.getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.right_in, R.animator.right_out)
                .add(containerId, searchFragment, FRAGMENT_TAG).addToBackStack("searchName").commit();
        searchFragment.setSecondHand(secondHand);
        return searchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.search_fragment, container, false);
        ButterKnife.bind(this, inflatedView);
        app.postScreen("SearchFragment");
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        searchEditText.requestFocus();
        showKeyboard();
    }

    /**
     * Removes the panel with the same animators show uses to add it.
     */
    public void hide() {
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.right_in, R.animator.right_out).remove(this).commit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // inputMethodManager is set only by the delayed task in showKeyboard, so a pause before it
        // has run skips hiding.
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @OnEditorAction(R.id.searchEditText)
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so either the search IME action or any non-null key-down event
        // triggers the length check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event != null && event.getAction() == KeyEvent.ACTION_DOWN) {

            // At least 3 characters are needed: "ab" shows an alert crouton, "abc" runs the
            // search.
            if (v.getText().length() > 2)
                showSearchResults();
            else
                Crouton.makeText(getActivity(), R.string.search_must_have_min_characters, Style.ALERT).show();
        }
        // Returns true for every action and event, marking it handled.
        return true;
    }

    private void showSearchResults() {
        // getActivity() is null once the fragment is detached, and then nothing happens.
        if (getActivity() != null) {
            final String eventName;
            final String url;

            // The query text is encoded so characters like '&' or '#' stay part of the search term
            if (isSecondHand()) {
                eventName = "Searched Text Second Hand";
                url = "https://m.bookshop.example/busqueda-segunda-mano?busqueda=" + Uri.encode(searchEditText.getText().toString());
            } else {
                eventName = "Searched Text";
                url = "https://m.bookshop.example/busqueda-generica?busqueda=" + Uri.encode(searchEditText.getText().toString());
            }

            // The analytics event gets the raw text, while the URL carries the encoded form.
            app.postEvent(eventName, searchEditText.getText().toString());
            ShopActivity.resumeWithUrl(getActivity(), url);

            // The host activity is finished only after ShopActivity is asked to resume, and then
            // this fragment is removed.
            getActivity().finish();
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @OnTextChanged(value = R.id.searchEditText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void afterTextChanged(Editable s) {
        if (s.length() != 0) {
            searchClearTextIcon.setVisibility(View.VISIBLE);
        } else {
            searchClearTextIcon.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.searchClearTextIcon)
    public void onSearchClearClick() {
        searchEditText.setText("");
    }

    private void showKeyboard() {
        // Runs 200 ms after requestFocus. By then the fragment may be detached, so the task
        // rechecks the activity, the service and the bound field before showing the keyboard.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;

                inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null || searchEditText == null) return;

                inputMethodManager.showSoftInput(searchEditText, 0);
            }
        }, 200);
    }

    @OnClick(R.id.searchByBarcodeLayout)
    public void onSearchByBarcodeClick() {
        // The second argument is 1 here and 2 for the cover button. The scan activity starts only
        // when the permission check returns true.
        if (BaseActivity.checkCameraPermission(getActivity(), 1)) {
            Intent intent = new Intent(getActivity(), ScanBarcodeActivity.class);
            intent.putExtra("EXTRA_IS_SECOND_HAND", secondHand);
            startActivity(intent);
        }
    }

    @OnClick(R.id.searchByCoverLayout)
    public void onSearchByCoverClick() {
        if (BaseActivity.checkCameraPermission(getActivity(), 2)) {
            Intent intent = new Intent(getActivity(), ScanCoverActivity.class);
            intent.putExtra("EXTRA_IS_SECOND_HAND", secondHand);
            startActivity(intent);
        }
    }

    /**
     * Read by showSearchResults to choose between the second-hand and generic search URL.
     */
    public boolean isSecondHand() {
        return secondHand;
    }

    public void setSecondHand(boolean secondHand) {
        this.secondHand = secondHand;
    }
}
