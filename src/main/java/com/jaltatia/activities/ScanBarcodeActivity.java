/*
 * Launches a ZXing scan for product barcodes in a portrait capture screen and turns the scanned
 * text into a product page. onCreate starts the scan once, and onActivityResult hands the scanned
 * text to didScanBarcode. didScanBarcode strips control characters and passes the code to
 * showResult, which wraps it in a SimpleSearchResult. That result goes, with the second-hand flag
 * from this activity's own intent, to SearchResultsActivity.openWith. A scan that ends without a
 * code just closes the activity.
 */
package com.jaltatia.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.jaltatia.CDLApplication;
import com.jaltatia.models.SimpleSearchResult;
import com.jaltatia.utils.LogUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ScanBarcodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so after a recreation the scanner is not launched again and the
        // screen is not posted twice.
        if (savedInstanceState == null) {
            CDLApplication.getInstance().postScreen("ScanBarcodeActivity");
            initiateScan();
        }
    }

    private void initiateScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.PRODUCT_CODE_TYPES);
        integrator.setBeepEnabled(false);
        integrator.setOrientationLocked(true);
        integrator.setBarcodeImageEnabled(false);
        // Timeout is in milliseconds: the scanner closes itself after 60 seconds.
        integrator.setTimeout(60000);
        integrator.setCaptureActivity(CapturePortrait.class);
        integrator.setPrompt("");
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that do not belong to its scan request, and
        // those fall through to the superclass; null contents mean the scan ended without a code.
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                finish();
            } else {
                didScanBarcode(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void didScanBarcode(String text) {
        // Drop control characters from the scanned code
        String cleanedBarcode = "";
        // Keeps only characters whose code is above 30, so a scan of 978 followed by a line feed
        // and 84 becomes 97884, while spaces and printable characters stay.
        for (int i = 0; i < text.length(); i++) {
            if(text.charAt(i) > 30) cleanedBarcode += text.charAt(i);
        }
        showResult(cleanedBarcode);
        // finish is requested right after the background task is started, not when it completes.
        finish();
    }

    private void showResult(final String barcode) {
        LogUtil.i("Processing barcode: " + barcode);
        new AsyncTask<String, Void, SimpleSearchResult>() {
            @Override
            protected SimpleSearchResult doInBackground(String... params) {
                // The 0 fills the slot where the cover search passes a product id.
                return new SimpleSearchResult(params[0], 0);
            }

            @Override
            protected void onPostExecute(SimpleSearchResult simpleSearchResult) {

                boolean isSecondHand = getIntent().getBooleanExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, false);
                SearchResultsActivity.openWith(simpleSearchResult, isSecondHand, ScanBarcodeActivity.this);

            }
        }.execute(barcode);

    }

}
