/*
 * Lists simple search results and, when one is tapped, opens its product page or its second-hand
 * search page in ShopActivity according to the flag given at creation. Unlike the full-results
 * fragment, it does no image loader setup. It stores its list under its own argument key, so it
 * must be created through getInstance. The not-found button finishes the hosting activity.
 */
package com.jaltatia.fragments;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatia.CDLApplication;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.adapters.SimpleSearchResultAdapter;
import com.jaltatia.models.SimpleSearchResult;
import com.jaltatia.utils.CustomDialogFragment;
import com.jaltatia.utils.LogUtil;
import com.talrenix.R;

import java.util.ArrayList;

public class MultipleSimpleResultsFragment extends ListFragment {

    private static final String TAG = "MultipleResultsFragment";
    private ArrayList<SimpleSearchResult> results;
    private boolean isSecondHand;
    private final CDLApplication app;

    @BindView(R.id.searchResultTopText)
    TextView searchResultTopText;

    @BindView(R.id.multipleResultNotFoundButton)
    View multipleResultNotFoundButton;


    private CustomDialogFragment loadingDialog;

    public MultipleSimpleResultsFragment() {
        app = CDLApplication.getInstance();
    }

    /**
     * The argument key differs from the full-results fragment's, so a bundle built for one cannot
     * feed the other.
     */
    public static MultipleSimpleResultsFragment getInstance(ArrayList<SimpleSearchResult> results, boolean isSecondHand) {
        MultipleSimpleResultsFragment multipleResultsFragment = new MultipleSimpleResultsFragment();
        LogUtil.d(null, "build SimpleSearchResultAdapter with " + results.size() + " results");

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_MULTIPLE_SIMPLE_RESULT_KEY", results);
        bundle.putBoolean("EXTRA_IS_SECOND_HAND", isSecondHand);

        multipleResultsFragment.setArguments(bundle);

        return multipleResultsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports under the same screen name as the full-results fragment, so both screens share
        // one name.
        app.postScreen("MultipleResultsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        results = getArguments().getParcelableArrayList("EXTRA_MULTIPLE_SIMPLE_RESULT_KEY");
        isSecondHand = getArguments().getBoolean("EXTRA_IS_SECOND_HAND");


        SimpleSearchResultAdapter searchResultAdapter = new SimpleSearchResultAdapter(getActivity(), results);
        setListAdapter(searchResultAdapter);
        View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.multiple_result_fragment, container, false);
        // Must run before searchResultTopText is used; it also wires the not-found button to
        // onResultNotFoundButtonClick.
        ButterKnife.bind(this, inflatedView);

        String topText = getResources().getString(R.string.search_result_top_text);
        // The header shows the result count, e.g. 5 for five results.
        String formattedString = String.format(topText, results.size());
        searchResultTopText.setText(formattedString);
        return inflatedView;
    }

    @OnClick(R.id.multipleResultNotFoundButton)
    public void onResultNotFoundButtonClick() {
        getActivity().finish();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter wraps this same list with no header rows, so position maps straight to an
        // entry.
        SimpleSearchResult result = results.get(position);

        String url;

        // Second-hand mode opens the result's second-hand search page; otherwise its product page
        // opens.
        if (isSecondHand) {
            url = result.getUrlSearchSecondHand();
        } else {
            url = result.getUrlProduct();
        }

        app.postScreen("Scan result clicked");
        ShopActivity.resumeWithUrl(getActivity(), url);

        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
