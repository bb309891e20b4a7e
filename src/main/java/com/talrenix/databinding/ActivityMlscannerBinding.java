// View binding of res/layout/activity_mlscanner.xml, written as the view binding generator writes it.
package com.talrenix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.talrenix.R;
import com.talrenix.barcodescanner.BarcodeOverlay;
import java.lang.NullPointerException;
import java.lang.Override;
import java.lang.String;

/**
 * Holds the activity_mlscanner layout's root FrameLayout and its nine child views, each looked up
 * once by id, so callers need no findViewById.
 */
public final class ActivityMlscannerBinding implements ViewBinding {
  private final FrameLayout rootView;

  /**
   * barcodeOverlay and graphicOverlay are both BarcodeOverlay views, bound from the two ids
   * barcodeOverlay and graphic_overlay.
   */
  public final BarcodeOverlay barcodeOverlay;

  public final BarcodeOverlay graphicOverlay;

  public final ImageView icScanArea;

  public final ImageButton imageButton;

  public final PreviewView previewViewCameraScanning;

  public final ImageButton scanConfigButton;

  public final ImageButton scanFlashOffButton;

  public final ImageButton scanFlashOnButton;

  public final ImageButton scanManualCaptureButton;

  /**
   * Only bind creates instances, and only after every view was found, so none of these fields is
   * ever null.
   */
  private ActivityMlscannerBinding(FrameLayout rootView,
      BarcodeOverlay barcodeOverlay, BarcodeOverlay graphicOverlay,
      ImageView icScanArea, ImageButton imageButton,
      PreviewView previewViewCameraScanning, ImageButton scanConfigButton,
      ImageButton scanFlashOffButton, ImageButton scanFlashOnButton,
      ImageButton scanManualCaptureButton) {
    this.rootView = rootView;
    this.barcodeOverlay = barcodeOverlay;
    this.graphicOverlay = graphicOverlay;
    this.icScanArea = icScanArea;
    this.imageButton = imageButton;
    this.previewViewCameraScanning = previewViewCameraScanning;
    this.scanConfigButton = scanConfigButton;
    this.scanFlashOffButton = scanFlashOffButton;
    this.scanFlashOnButton = scanFlashOnButton;
    this.scanManualCaptureButton = scanManualCaptureButton;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout params written on the root in the XML are not applied.
   */
  public static ActivityMlscannerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMlscannerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and only added to the parent afterwards if asked, so bind
    // gets the inflated root itself rather than the parent that an attaching inflate would return.
    View root = inflater.inflate(R.layout.activity_mlscanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMlscannerBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup stores its id before searching, so a break leaves the block with id naming the
    // missing view; views are checked in a fixed order and the first missing one is reported.
    missingId: {
      id = R.id.barcodeOverlay;
      BarcodeOverlay barcodeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (barcodeOverlay == null) {
        break missingId;
      }

      id = R.id.graphic_overlay;
      BarcodeOverlay graphicOverlay = ViewBindings.findChildViewById(rootView, id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.ic_scan_area;
      ImageView icScanArea = ViewBindings.findChildViewById(rootView, id);
      if (icScanArea == null) {
        break missingId;
      }

      id = R.id.imageButton;
      ImageButton imageButton = ViewBindings.findChildViewById(rootView, id);
      if (imageButton == null) {
        break missingId;
      }

      id = R.id.previewView_cameraScanning;
      PreviewView previewViewCameraScanning = ViewBindings.findChildViewById(rootView, id);
      if (previewViewCameraScanning == null) {
        break missingId;
      }

      id = R.id.scanConfigButton;
      ImageButton scanConfigButton = ViewBindings.findChildViewById(rootView, id);
      if (scanConfigButton == null) {
        break missingId;
      }

      id = R.id.scanFlashOffButton;
      ImageButton scanFlashOffButton = ViewBindings.findChildViewById(rootView, id);
      if (scanFlashOffButton == null) {
        break missingId;
      }

      id = R.id.scanFlashOnButton;
      ImageButton scanFlashOnButton = ViewBindings.findChildViewById(rootView, id);
      if (scanFlashOnButton == null) {
        break missingId;
      }

      id = R.id.scanManualCaptureButton;
      ImageButton scanManualCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (scanManualCaptureButton == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so the layout's root view has to be one.
      return new ActivityMlscannerBinding((FrameLayout) rootView, barcodeOverlay, graphicOverlay,
          icScanArea, imageButton, previewViewCameraScanning, scanConfigButton, scanFlashOffButton,
          scanFlashOnButton, scanManualCaptureButton);
    }
    // Turns the numeric id into its full resource name, such as com.talrenix:id/scanFlashOnButton,
    // for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here, when binding, with NullPointerException, rather than later when
    // its field is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
