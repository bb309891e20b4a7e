/*
 * Shows a list of full book search results and opens the shop page of the one tapped. getInstance
 * stores the results and the second-hand flag in the fragment's arguments. onCreateView reads them
 * back, configures the shared image loader, builds the adapter and binds the header views. A tap
 * chooses the product URL or the second-hand search URL of that result according to the flag and
 * hands it to ShopActivity. The not-found button just finishes the hosting activity.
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
import com.jaltatia.adapters.SearchResultAdapter;
import com.jaltatia.rest.responses.SearchBookResult;
import com.jaltatia.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrenix.R;

import java.util.ArrayList;

public class MultipleResultsFragment extends ListFragment {

    private static final String TAG = "MultipleResultsFragment";
    private ArrayList<SearchBookResult> results;
    private boolean isSecondHand;
    private final CDLApplication app;

    @BindView(R.id.searchResultTopText)
    TextView searchResultTopText;

    @BindView(R.id.multipleResultNotFoundButton)
    View multipleResultNotFoundButton;

    public MultipleResultsFragment() {
        app = CDLApplication.getInstance();
    }

    /**
     * Create the fragment through this factory: onCreateView reads the arguments set here and
     * fails without them. results must be non-null, since its size is logged first.
     */
    public static MultipleResultsFragment getInstance(ArrayList<SearchBookResult> results, boolean isSecondHand) {
        MultipleResultsFragment multipleResultsFragment = new MultipleResultsFragment();
        LogUtil.d(null, "build MultipleResultsFragment with " + results.size() + " results");

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_MULTIPLE_FULL_RESULT_KEY", results);
        bundle.putBoolean("EXTRA_IS_SECOND_HAND", isSecondHand);

        multipleResultsFragment.setArguments(bundle);

        return multipleResultsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen on every resume, not only on first display.
        app.postScreen("MultipleResultsFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        results = getArguments().getParcelableArrayList("EXTRA_MULTIPLE_FULL_RESULT_KEY");
        isSecondHand = getArguments().getBoolean("EXTRA_IS_SECOND_HAND");


        // Runs on every view creation, initialising the ImageLoader singleton with the options
        // below.
        initializeImageDownloader();

        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(getActivity(), results);
        setListAdapter(searchResultAdapter);
        View inflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.multiple_result_fragment, container, false);
        // Binding must precede the use of searchResultTopText below. It fills the annotated fields
        // and attaches the not-found click handler.
        ButterKnife.bind(this, inflatedView);

        String topText = getResources().getString(R.string.search_result_top_text);
        // The resource's format argument receives the count, e.g. 3 for three results.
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
        // position indexes results directly because the adapter was built from this same list,
        // with no header rows.
        SearchBookResult result = results.get(position);

        String url;

        if (isSecondHand) {
            url = result.getUrlSearchSecondHand();
        } else {
            url = result.getUrlProduct();
        }

        app.postScreen("Scan result clicked");
        ShopActivity.resumeWithUrl(getActivity(), url);

        // Applied right after ShopActivity is asked to resume, so the slide animation covers that
        // switch.
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void initializeImageDownloader() {
        // Images are cached in memory and on disk. While loading, and for empty or failed URIs,
        // fixed drawables are shown instead of a blank view.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.ic_loading)
                .showImageForEmptyUri(R.drawable.ic_error_load)
                .showImageOnFail(R.drawable.ic_error_load)
                .build();


        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                .diskCacheSize(5242880)
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config);
    }

}
