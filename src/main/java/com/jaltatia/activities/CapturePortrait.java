package com.jaltatia.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner's screen, held in portrait by the manifest.
 */
public class CapturePortrait extends CaptureActivity {
}
