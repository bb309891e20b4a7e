/*
 * Photographs a book cover, searches for it by image, and then sends the matches to the results
 * screen or straight to the shop. onCreate shows a loading dialog and launches the camera, which
 * writes the photo into a fixed file in the external cache through a FileProvider Uri.
 * onActivityResult uploads that file through CoverImageRepository. The callback built by
 * onImageSearchResponse then dismisses the dialog and picks a path from the shape of the response.
 * The image and loadingFragment fields are shared between these steps and are rebuilt in onCreate
 * after a recreation. An empty response or a request error shows a dialog that offers going back
 * or retaking the photo.
 */
package com.jaltatia.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.jaltatia.CDLApplication;
import com.jaltatia.models.SimpleSearchResult;
import com.jaltatia.repositories.CoverImageRepository;
import com.jaltatia.rest.Result;
import com.jaltatia.rest.responses.Item;
import com.jaltatia.rest.responses.Product;
import com.jaltatia.rest.responses.SearchBookResponse;
import com.jaltatia.rest.responses.SearchBookResult;
import com.jaltatia.utils.CustomDialogFragment;
import com.jaltatia.utils.LogUtil;
import com.talrenix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScanCoverActivity extends BaseActivity {

    /**
     * Every capture, retries included, overwrites this one file, so a recreated activity can find
     * the photo again by name alone.
     */
    private static final String OCR_IMAGE_FILENAME = "image_captured.jpg";
    private static final String TAG = "OCR";
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    private final CDLApplication app = CDLApplication.getInstance();
    private CoverImageRepository coverImageRepository;
    private CustomDialogFragment loadingFragment;
    private File image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "ScanCoverActivity onCreate");

        setContentView(R.layout.scan_cover_activity);
        coverImageRepository = app.getCoverImageRepository();
        // A fresh start opens the camera. After a recreation the camera is not opened again; only
        // the shared fields are restored, with the file path rebuilt from the fixed name and the
        // dialog found by the tag it was shown with.
        if (savedInstanceState == null) {
            showLoadingFragmentWithText(getString(R.string.dialog_searching_cover_text));
            openCamera();
        } else {
            image = new File(getExternalCacheDir(), OCR_IMAGE_FILENAME);
            // The tag must match the one used in showLoadingFragmentWithText, or the recreated
            // activity has no handle to the dialog it should dismiss.
            loadingFragment = (CustomDialogFragment) getFragmentManager().findFragmentByTag("loadingDialog");
        }
        LogUtil.d(TAG, "ScanCoverActivity created");
    }

    private void searchForImage(File imageFile) {
        coverImageRepository.postImage(imageFile, onImageSearchResponse());
    }

    private Callback<SearchBookResponse> onImageSearchResponse() {
        return new Callback<SearchBookResponse>() {
            @Override
            public void success(SearchBookResponse searchBookResponse, Response response) {

                // Dismissal is skipped when the dialog is no longer attached, and any exception
                // from dismiss is only logged so it cannot stop the result handling below.
                try {
                    if (loadingFragment != null && loadingFragment.isAdded()) {
                        loadingFragment.dismiss();
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                // No matches are handled as a failure with a null error, which shows the not-found
                // dialog and leaves the activity open for a retry.
                if (searchBookResponse.getResults().size() == 0) {
                    failure(null);
                } else {

                    LogUtil.d(TAG, "Cover found with " + searchBookResponse.getResults().size() + " results");

                    boolean secondHand = isSecondHand();
                    // Simple responses carry one product per match. With several matches, the
                    // first product of each match becomes a SimpleSearchResult for the list
                    // screen. A single match goes straight to its product page, or to its
                    // second-hand search when secondHand is set.
                    if (areSimpleResults(searchBookResponse.getResults())) {
                        if (searchBookResponse.getResults().size() > 1) {
                            SearchResultsActivity.openWith(
                                    extractSimpleResultsFrom(searchBookResponse.getResults()), secondHand, ScanCoverActivity.this);
                        } else {
                            Item item = searchBookResponse.getResults().get(0).getItem();
                            SearchResultsActivity.openWith(new SimpleSearchResult(
                                    item.getProducts().get(0).isbn, item.getProducts().get(0).idProduct), secondHand, ScanCoverActivity.this);
                        }

                    } else {
                        // Other responses are flattened to one SearchBookResult per product, and
                        // SearchResultsActivity then chooses between the list, a single page or
                        // the not-found dialog.
                        ArrayList<SearchBookResult> results = extractResultsFrom(searchBookResponse);
                        SearchResultsActivity.openWithFullResults(results, secondHand, ScanCoverActivity.this);
                    }

                    // Finishing here, after the next screen has been started, removes the camera
                    // flow from the back stack.
                    finish();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                // This is the same guarded dismissal as on success; error may be null when this is
                // called for an empty response.
                try {
                    if (loadingFragment != null && loadingFragment.isAdded()) {
                        loadingFragment.dismiss();
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }

                LogUtil.e(TAG, "Error on ImageRequest", error);
                showCoverNotFoundDialog();
            }
        };
    }

    /**
     * Uses only the first product of each match, so a later match with several products
     * contributes just its first one.
     */
    private ArrayList<SimpleSearchResult> extractSimpleResultsFrom(List<Result> resultList) {
        ArrayList<SimpleSearchResult> results = new ArrayList<>();
        for (Result result : resultList) {
            Product product = result.getItem().getProducts().get(0);
            results.add(new SimpleSearchResult(product.isbn, product.idProduct));
        }
        return results;
    }

    /**
     * An empty list counts as not simple. Otherwise a first item with a single product marks the
     * response as simple.
     */
    private boolean areSimpleResults(List<Result> resultList) {
        // Only the first match is inspected: A with 1 product followed by B with 3 counts as
        // simple, while A with 2 followed by B with 1 does not.
        return resultList.size() > 0 && resultList.get(0).getItem().getProducts().size() == 1;
    }

    private boolean isSecondHand() {
        // Reads the flag from the intent that opened this screen, so the caller decides which of
        // the two result URLs is used later.
        return getIntent().getBooleanExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, false);
    }

    private ArrayList<SearchBookResult> extractResultsFrom(SearchBookResponse searchBookResponse) {
        ArrayList<SearchBookResult> searchBookResults = new ArrayList<>();

        // Example: match A with products p1 and p2 and match B with p3 give three entries, (A,p1),
        // (A,p2) and (B,p3).
        for (Result result : searchBookResponse.getResults()) {
            List<Product> products = result.getItem().getProducts();
            for (Product product : products) {
                searchBookResults.add(new SearchBookResult(result, product));
            }
        }

        return searchBookResults;
    }

    private void openCamera() {
        // Also called by Retry in the not-found dialog, and the same file is reused each time.
        image = new File(getExternalCacheDir(), OCR_IMAGE_FILENAME);
        // A content Uri of the app's FileProvider; startActivity grants the camera write access to it.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // resolveActivity returns null when no installed app handles image capture. In that case,
        // or if starting the camera throws, an error event is posted and the activity closes.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            try {
                app.postEvent(TAG, "Opening camera");
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } catch (Exception e) {
                app.postErrorEvent(TAG, "Error while opening camera");
                LogUtil.e(e);
                finish();
            }
        } else {
            app.postErrorEvent(TAG, "Error while opening camera");
            LogUtil.w(new Exception("Error opening camera intent"));
            finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Called before the request code is checked; it asks the system to close any activity
        // still running for the capture request.
        finishActivity(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        // Results with any other request code are only logged.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Image captured and saved to fileUri specified in the Intent
                LogUtil.d(TAG, "Image captured and saved to fileUri specified in the Intent");

                // image is kept in a field because the camera intent does not send the image
                // back in data.
                searchForImage(image);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                app.postErrorEvent(TAG, "Camera cancelled");
                // User cancelled the image capture
                LogUtil.d(TAG, "User cancelled the image capture");
                finish();
            } else {
                // Any result code other than OK or cancelled is treated as a failed capture and
                // closes the activity.
                LogUtil.w(TAG, "Image capture failed, advise user");
                app.postErrorEvent(TAG, "Image capture failed, advise user");
                finish();
            }
        } else {
            LogUtil.d(TAG, "Error no se ha llegado a ningun bucle");
        }
    }

    private void showLoadingFragmentWithText(String dialogText) {
        // The field is replaced each time, so the callbacks dismiss the most recently shown
        // loading dialog.
        loadingFragment = new CustomDialogFragment();
        loadingFragment
                .setDialogType(CustomDialogFragment.LOADING_DIALOG)
                .setDialogTitle(getString(R.string.dialog_searching_cover_title))
                .setDialogText(dialogText)
                .show(getFragmentManager(), "loadingDialog");
    }

    private void showCoverNotFoundDialog() {
        // isActive comes from BaseActivity; when it is false no dialog is shown and the activity
        // stays open as it is.
        if (isActive) {
            final CustomDialogFragment coverNotFoundDialog = new CustomDialogFragment();
            coverNotFoundDialog
                    .setDialogType(CustomDialogFragment.TWO_BUTTON_DIALOG)
                    .setDialogTitle(getString(R.string.dialog_cover_not_found_title))
                    .setDialogText(getString(R.string.dialog_cover_not_found_text))
                    .setButton1Text(getString(R.string.dialog_button_back))
                    .setButton2Text(getString(R.string.dialog_button_retry))
                    .setOnClickButton1(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).setOnClickButton2(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        coverNotFoundDialog.dismiss();
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    // Retry dismisses this dialog and retakes the photo into the same file, while
                    // Back closes the activity instead.
                    openCamera();
                }
            })
                    .show(getFragmentManager(), "coverNotFound");
        }
    }

}
