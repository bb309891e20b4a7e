package com.talrenix.barcodescanner

import android.content.Context
import android.graphics.Rect
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

/**
 * Shows the back camera in previewView and reads barcodes from its frames with ML Kit, handing
 * each code to barcodeCallback. Without continuousScanning it stops after the first code.
 */
class MLBarcodeScanner(
    private val context: Context,
    private val barcodeCallback: MLBarcodeCallback,
    private val lifeCycleOwner: LifecycleOwner,
    private val focusBoxSize: Int,
    private val overlay: BarcodeOverlay,
    private val previewView: PreviewView,
    private val continuousScanning: Boolean,
    private val showFocusBox: Boolean
) {
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var scanner: BarcodeScanner? = null

    init {
        if (showFocusBox) {
            overlay.post {
                val left = (overlay.width - focusBoxSize) / 2
                val top = (overlay.height - focusBoxSize) / 2
                overlay.setFocusRect(Rect(left, top, left + focusBoxSize, top + focusBoxSize))
            }
        }
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({ startCamera(providerFuture.get()) }, ContextCompat.getMainExecutor(context))
    }

    private fun startCamera(provider: ProcessCameraProvider) {
        cameraProvider = provider
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(ContextCompat.getMainExecutor(context)) { image -> analyze(image) }
        provider.unbindAll()
        camera = provider.bindToLifecycle(lifeCycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
    }

    private fun analyze(image: ImageProxy) {
        val barcodeScanner = scanner ?: BarcodeScanning.getClient().also { scanner = it }
        barcodeScanner.process(InputImage.fromBitmap(image.toBitmap(), image.imageInfo.rotationDegrees))
            .addOnSuccessListener { barcodes ->
                val barcode = barcodes.firstOrNull { it.rawValue != null } ?: return@addOnSuccessListener
                if (!continuousScanning) stop()
                barcodeCallback.onNewBarcodeScanned(barcode.displayValue ?: barcode.rawValue!!, barcode.rawValue!!)
            }
            .addOnCompleteListener { image.close() }
    }

    fun enableTorch(enabled: Boolean) {
        camera?.cameraControl?.enableTorch(enabled)
    }

    fun stop() {
        cameraProvider?.unbindAll()
        scanner?.close()
    }
}
