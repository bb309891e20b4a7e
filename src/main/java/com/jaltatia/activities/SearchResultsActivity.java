/*
 * Shows the outcome of a search, chosen by which extra the launching intent carries. The static
 * helpers either start this activity with a list of full or simple results or, for one simple
 * result, skip it and resume ShopActivity with that result's URL. onResume reads the intent and
 * picks the not-found dialog, a direct jump to the shop page, or a list fragment.
 * EXTRA_IS_SECOND_HAND selects the second-hand search URL over the product URL and, for full
 * results, drops ebooks.
 */
package com.jaltatia.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltatia.CDLApplication;
import com.jaltatia.fragments.MultipleResultsFragment;
import com.jaltatia.fragments.MultipleSimpleResultsFragment;
import com.jaltatia.models.SimpleSearchResult;
import com.jaltatia.rest.responses.SearchBookResult;
import com.jaltatia.utils.CustomDialogFragment;
import com.jaltatia.utils.LogUtil;
import com.talrenix.R;

import java.util.ArrayList;

public class SearchResultsActivity extends BaseActivity {

    public static final String EXTRA_MULTIPLE_FULL_RESULT_KEY = "EXTRA_MULTIPLE_FULL_RESULT_KEY";
    public static final String EXTRA_MULTIPLE_SIMPLE_RESULT_KEY = "EXTRA_MULTIPLE_SIMPLE_RESULT_KEY";
    public static final String EXTRA_IS_SECOND_HAND = "EXTRA_IS_SECOND_HAND";
    private static final String TAG = "SearchResultsActivity";

    @BindView(R.id.fragmentContainer)
    FrameLayout fragmentContainer;

    private final CDLApplication app = CDLApplication.getInstance();

    /**
     * Set in onResume from the intent and read by the openSingleResultView and fragment helpers,
     * so it must be set before they run.
     */
    private boolean isSecondHand;

    public static void openWithFullResults(ArrayList<SearchBookResult> fullResults, boolean isSecondHand, Activity activity) {
        LogUtil.d("Opening SearchResultsActivity with " + fullResults.size() + " results");
        Intent openResultsIntent = new Intent(activity, SearchResultsActivity.class);
        openResultsIntent.putExtra(EXTRA_MULTIPLE_FULL_RESULT_KEY, fullResults);
        openResultsIntent.putExtra(EXTRA_IS_SECOND_HAND, isSecondHand);
        activity.startActivity(openResultsIntent);
    }

    public static void openWith(SimpleSearchResult simpleSearchResult, boolean isSecondHand, Activity activity) {
        // This variant starts no SearchResultsActivity; the single result opens directly in
        // ShopActivity.
        ShopActivity.resumeWithUrl(activity, isSecondHand ? simpleSearchResult.getUrlSearchSecondHand() : simpleSearchResult.getUrlProduct());
    }

    public static void openWith(ArrayList<SimpleSearchResult> fullResults, boolean isSecondHand, Activity activity) {
        LogUtil.d("Opening SearchResultsActivity with " + fullResults.size() + " results");
        Intent openResultsIntent = new Intent(activity, SearchResultsActivity.class);
        openResultsIntent.putExtra(EXTRA_MULTIPLE_SIMPLE_RESULT_KEY, fullResults);
        openResultsIntent.putExtra(EXTRA_IS_SECOND_HAND, isSecondHand);
        activity.startActivity(openResultsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);
        ButterKnife.bind(this);
        app.postScreen("SearchResultsActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume " + TAG);

        // This runs on every resume, not only on creation. Returning to this screen therefore
        // evaluates the intent again, and the fragment is replaced rather than a second one added.
        Intent openingIntent = getIntent();
        isSecondHand = openingIntent.getBooleanExtra(EXTRA_IS_SECOND_HAND, false);

        if (withMultipleFullResults(openingIntent)) {
            ArrayList<SearchBookResult> results = openingIntent.getParcelableArrayListExtra(EXTRA_MULTIPLE_FULL_RESULT_KEY);
            // Example: three full results of which two are ebooks leave one when second-hand is
            // set, so that one opens directly in the shop and this activity finishes.
            if (isSecondHand)
                results = filterEbooks(results);

            if (results.size() == 0) {
                showNotFoundDialog();

            } else if (results.size() == 1) {
                openSingleResultView(results.get(0));

            } else {
                openMultipleResultsFragment(results);
            }
        } else if (withMultipleSimpleResults(openingIntent)) {
            LogUtil.d("getting parcelableArray SimpleSearchResult");
            ArrayList<SimpleSearchResult> results = openingIntent.getParcelableArrayListExtra
                    (EXTRA_MULTIPLE_SIMPLE_RESULT_KEY);

            // Unlike the full-result branch there is no empty check, so zero or several simple
            // results both go to the list fragment.
            if (results.size() == 1) {
                openSingleResultView(results.get(0));

            } else {
                openMultipleSimpleResultsFragment(results);
            }

        }

    }

    /**
     * A null intent counts as having no extra; if neither extra is present, onResume shows
     * nothing.
     */
    private boolean withMultipleSimpleResults(Intent openingIntent) {
        return openingIntent != null && openingIntent.hasExtra(EXTRA_MULTIPLE_SIMPLE_RESULT_KEY);
    }

    private boolean withMultipleFullResults(Intent openingIntent) {
        return openingIntent != null && openingIntent.hasExtra(EXTRA_MULTIPLE_FULL_RESULT_KEY);
    }

    private void showNotFoundDialog() {
        final CustomDialogFragment customDialogFragment = new CustomDialogFragment()
                .setDialogType(CustomDialogFragment.ONE_BUTTON_DIALOG)
                .setButton1Text(getString(R.string.accept_button))
                .setDialogText(getString(R.string.dialog_cover_not_found_text))
                .setDialogTitle(getString(R.string.dialog_cover_not_found_title));

        customDialogFragment.setOnClickButton1(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogFragment.dismiss();
                // Accepting the not-found dialog closes the results screen as well.
                finish();
            }
        });
        customDialogFragment.show(getFragmentManager(), TAG);
    }

    private void openSingleResultView(SearchBookResult result) {
        // Both result types pick the URL the same way and end in openSingleResultView(String).
        String url = isSecondHand ? result.getUrlSearchSecondHand() : result.getUrlProduct();
        openSingleResultView(url);
    }

    private void openSingleResultView(SimpleSearchResult result) {
        String url = isSecondHand ? result.getUrlSearchSecondHand() : result.getUrlProduct();
        openSingleResultView(url);
    }

    private void openSingleResultView(String url) {
        ShopActivity.resumeWithUrl(SearchResultsActivity.this, url);
        // Finishing after handing the URL to ShopActivity keeps this screen out of the back stack.
        finish();
    }

    private void openMultipleResultsFragment(ArrayList<SearchBookResult> results) {
        MultipleResultsFragment multipleResultsFragment = MultipleResultsFragment.getInstance
                (results, isSecondHand);
        // Uses replace, not add, so only one results fragment sits in the container.
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer,
                multipleResultsFragment)
                .commit();
    }

    private void openMultipleSimpleResultsFragment(ArrayList<SimpleSearchResult> results) {
        MultipleSimpleResultsFragment multipleResultsFragment = MultipleSimpleResultsFragment.getInstance
                (results, isSecondHand);
        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, multipleResultsFragment)
                .commit();
    }

    private ArrayList<SearchBookResult> filterEbooks(ArrayList<SearchBookResult> results) {
        ArrayList<SearchBookResult> newResults = new ArrayList<>();
        for (SearchBookResult result : results) {
            // Keeps only results whose isEbook is false and returns them in a new list, leaving
            // the input list unchanged.
            if (!result.isEbook()) {
                newResults.add(result);
            }
        }
        return newResults;
    }

}
