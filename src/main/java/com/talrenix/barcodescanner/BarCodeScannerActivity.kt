/*
 * Runs a camera barcode scan and hands the code back to the calling activity through setResult.
 * onCreate binds the buttons and centres the focus box once the overlay has a size. It then loads
 * user options, asks for the camera permission, reads the caller's "content" and "type" extras,
 * and builds an MLBarcodeScanner that calls onNewBarcodeScanned for each code. In automatic mode a
 * code is returned at once. In manual mode the latest code waits for the capture button, and with
 * the quantity option on, a number dialog runs before returning. Options chosen in the settings
 * dialog are stored in preferences per enum ordinal.
 */
package com.talrenix.barcodescanner

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.talrenix.PrefsUtils
import com.talrenix.R
import com.talrenix.barcodescanner.util.MetricUtils
import com.talrenix.barcodescanner.util.PermissionUtils
import com.talrenix.databinding.ActivityMlscannerBinding
import java.util.logging.Level
import java.util.logging.Logger
import java.util.stream.Collectors

class BarCodeScannerActivity : AppCompatActivity(), MLBarcodeCallback {
    /**
     * Cleared while the quantity dialog is open, so continuous scans neither replace scannedCode
     * nor start a second result. Either dialog button sets it back.
     */
    var allowScanning = true
    var torchEnabled = false
    /**
     * Its flags decide which options are seeded in loadUserConfig and which buttons
     * updateButtonVisibility shows.
     */
    var config: BarCodeScannerConfig =  BarCodeScannerConfig(false, false, false, false)
    /**
     * mutableMapOf keeps insertion order. The settings dialog relies on that order to match
     * checkbox positions to keys, and only keys present here appear in it.
     */
    var userConfigs: MutableMap<ScanUserConfigEnum, Boolean> = mutableMapOf()
    lateinit var binding: ActivityMlscannerBinding
    lateinit var barcodeScanner: MLBarcodeScanner
    /**
     * urlToSend and typeToSend are set only when the caller passes the "content" and "type"
     * extras. sendResult reads both, so the caller must supply them before any code is returned.
     */
    lateinit var urlToSend: String
    lateinit var typeToSend: String
    lateinit var configButton: View
    lateinit var scanFlashOnButton: View
    lateinit var scanFlashOffButton: View
    lateinit var scanManualCaptureButton: View

    /**
     * Stops the scanner and returns RESULT_OK with content "-1", so a caller recognises a
     * cancelled scan by that value rather than by the result code.
     */
    val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val resultIntent = Intent()
            resultIntent.putExtra("content", "-1")
            barcodeScanner.stop()
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }
    fun readIntentExtras() {
        intent.getStringExtra("content")?.let {
            urlToSend = it
        }
        intent.getStringExtra("type")?.let {
            typeToSend = it
        }
    }

    /**
     * Latest raw value from the scanner; it stays null until the first scan, which makes manual
     * capture show a toast instead of returning.
     */
    var scannedCode: String? = null

    /**
     * Manual only when MANUALSCAN is present and true; a missing key counts as false, giving AUTO.
     */
    fun getScanMode(): ScanModeEnum {
        if (userConfigs.getOrDefault(ScanUserConfigEnum.MANUALSCAN, false)) {
            return ScanModeEnum.MANUAL
        }
        return ScanModeEnum.AUTO
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the other buttons do
     * not shift.
     */
    fun toVisibility(value: Boolean): Int {
        if (value) return View.VISIBLE
        return View.INVISIBLE
    }

    fun setupScanner() {

        val focusBoxSize = MetricUtils.dpToPx(264)
        val barcodeOverlay = binding.graphicOverlay
        val textureView = binding.previewViewCameraScanning

        // With continuousScanning on, onNewBarcodeScanned can fire repeatedly while the camera
        // runs, which is why allowScanning gates it.
        barcodeScanner=MLBarcodeScanner(
            context = this,
            barcodeCallback = this,
            lifeCycleOwner = this,
            focusBoxSize = focusBoxSize,
            overlay = barcodeOverlay,
            previewView = textureView,
            continuousScanning = true,
            showFocusBox = true
        )
    }

    /**
     * Allowed options are first seeded as false so they appear in the settings dialog. When the
     * config button is shown, any stored value then overrides them and can add keys that were not
     * seeded.
     */
    fun loadUserConfig() {
        if (config.allowManualMode) {
            userConfigs[ScanUserConfigEnum.MANUALSCAN] = false
        }
        if (config.allowSelectUnits) {
            userConfigs[ScanUserConfigEnum.QUANTITYSELECTOR] = false
        }
        if (config.showConfigBtn) {
            for (suce in ScanUserConfigEnum.entries) {
                // The key is the prefix plus the enum ordinal, for example "userscanconfig_0" for
                // the first entry, matching saveUserConfig. Reordering ScanUserConfigEnum
                // therefore maps saved values to different options.
                val topGroupSettings = PrefsUtils.getVariableFromPrefs(this, "${prefsKeyPrefix}_${suce.ordinal}", "")
                if (topGroupSettings.isNotEmpty()) {
                    // toBoolean gives true only for "true" in any letter case, so any other stored
                    // text becomes false.
                    userConfigs[suce] = topGroupSettings.toBoolean()
                }
            }

        }
    }

    fun updateButtonVisibility() {
        configButton.visibility = toVisibility(this.config.showConfigBtn)
        scanFlashOnButton.visibility = toVisibility(this.config.allowFlash)
        updateManualCaptureButton()
    }

    fun updateManualCaptureButton() {
        // Called again after the settings dialog is accepted, so switching manual mode on shows
        // the capture button at once.
        scanManualCaptureButton.visibility = toVisibility(getScanMode() == ScanModeEnum.MANUAL)
    }

    /**
     * Runs after the settings are saved; it has no body here.
     */
    fun onConfigChanged() {
    }

    companion object {
        @JvmField
        val cameraPermissions: Array<String> = arrayOf(Manifest.permission.CAMERA)

        /**
         * Pads the root by the system bar sizes so content stays clear of the status and
         * navigation bars. Returning CONSUMED stops child views from applying the same insets
         * again.
         */
        fun applySystemBarInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            view.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )

            return WindowInsetsCompat.CONSUMED
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must be inflated before setContentView, and the findViewById calls below
        // work only after it.
        binding = ActivityMlscannerBinding.inflate(layoutInflater)

        supportActionBar?.hide()

        setContentView(binding.root)

        configButton = findViewById(R.id.scanConfigButton)
        scanFlashOffButton = findViewById(R.id.scanFlashOffButton)
        scanFlashOnButton = findViewById(R.id.scanFlashOnButton)
        scanManualCaptureButton = findViewById(R.id.scanManualCaptureButton)

        // Center the focus rectangle after the view is laid out
        val barcodeOverlay = findViewById<BarcodeOverlay>(R.id.barcodeOverlay)
        // Before layout the overlay's width and height are 0, which would place the box
        // off-centre. The listener waits for the first layout and then removes itself, so the box
        // is centred only once.
        if (barcodeOverlay.isLaidOut && !barcodeOverlay.isLayoutRequested) {
            centerFocusRect(barcodeOverlay)
        } else {
            barcodeOverlay.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    barcodeOverlay.removeOnLayoutChangeListener(this)
                    centerFocusRect(barcodeOverlay)
                }
            })
        }
        // Must run before updateButtonVisibility, because the manual capture button's visibility
        // is read from userConfigs.
        loadUserConfig()
        updateButtonVisibility()

        // Request Camera Permissions.
        if (!PermissionUtils.allRuntimePermissionsGranted(this, cameraPermissions)) {
            PermissionUtils.getRuntimePermissions(this, cameraPermissions)
        }

        readIntentExtras()

        setupScanner()

        // Handle system bar insets using root view
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            applySystemBarInsets(v, insets)
        }

        WindowCompat.setDecorFitsSystemWindows(window, true)

        // Tied to this activity's lifecycle, so the callback is dropped when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backCallback)
    }

    fun centerFocusRect(barcodeOverlay: BarcodeOverlay) {
        val overlayWidth = barcodeOverlay.width
        val overlayHeight = barcodeOverlay.height
        val focusBoxSize = MetricUtils.dpToPx(265) // 265dp converted to pixels

        // Calculate center position for the focus rectangle
        val left = (overlayWidth - focusBoxSize)/2
        // Integer division truncates. For example, an overlay of 1080×1920 px with a 700 px box
        // gives left 190, top 610, right 890 and bottom 1310. An overlay smaller than the box
        // gives negative left or top values.
        val top =  (overlayHeight - focusBoxSize)/2
        val right = left + focusBoxSize
        val bottom = top + focusBoxSize

        val focusRect = Rect(left, top, right, bottom)
        barcodeOverlay.setFocusRect(focusRect)
    }

    @SuppressLint("SetTextI18n")
    fun showQuantityDialog(){
        allowScanning=false
        val builder = AlertDialog.Builder(this)

        // The number field takes 30% of the screen width, for example 324 px on a 1080 px wide
        // screen.
        val spacing = (resources.displayMetrics.widthPixels * 0.3).toInt()
        val input = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            layoutParams = LinearLayout.LayoutParams(
                spacing,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
            setText("1")
        }

        val btnMinus = Button(this).apply {
            text = "-"
            setTextColor(Color.RED)
            setBackgroundColor(Color.TRANSPARENT)
            textSize = 24f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOnClickListener {
                // Empty or non-numeric text counts as 1, and minus never lowers the value below 1.
                val current = input.text.toString().toIntOrNull() ?: 1
                if (current > 1) {
                    input.setText((current - 1).toString())
                }
            }
        }

        val btnPlus = Button(this).apply {
            text = "+"
            setTextColor(Color.RED)
            setBackgroundColor(Color.TRANSPARENT)
            textSize = 24f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOnClickListener {
                val current = input.text.toString().toIntOrNull() ?: 1
                // Plus has no upper limit; text that is not a number restarts the count from 1, so
                // the next value is 2.
                input.setText((current + 1).toString())
            }
        }

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity= Gravity.CENTER
            addView(btnMinus)
            addView(input)
            addView(btnPlus)
        }
        val dialogLayout = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(32, 32, 32, 32)
            addView(layout)
        }

        builder.setTitle(R.string.scan_unitselectormd_title)
            .setMessage(R.string.scan_unitselectormd_message)
            .setView(dialogLayout)
            .setPositiveButton(R.string.scan_config_accept) { dialog, _ ->
                val number = try {
                    allowScanning = true
                    input.text.toString().toInt()
                } catch (e: Exception) {
                    // Empty text or a number beyond Int range falls back to quantity 1.
                    allowScanning = true
                    1
                } // default if conversion fails
                // A non-null quantity skips the dialog branch in sendResult, so this call finishes
                // the activity.
                sendResult(number)
            }
            .setNegativeButton(R.string.scan_config_cancel) { _,_ ->
                allowScanning=true
            }
        builder.create().show()
    }

    /**
     * With a null quantity and QUANTITYSELECTOR on, it opens the dialog and returns. The dialog
     * then calls back with a number, so the result is built only once a quantity is known.
     */
    fun sendResult(quantity: Int?) {
        if(userConfigs.getOrDefault(ScanUserConfigEnum.QUANTITYSELECTOR,false)&& quantity == null) {
            showQuantityDialog()
            return
        }
        val resultIntent = Intent()

        resultIntent.putExtra("content", scannedCode)
        resultIntent.putExtra("type", typeToSend)
        resultIntent.putExtra("origin", urlToSend)

        // The "quantity" extra is present only when a quantity was chosen, so callers without the
        // selector see no such key.
        if(quantity!=null) resultIntent.putExtra("quantity", quantity)

        setResult(RESULT_OK, resultIntent)
        finish()
    }


    /**
     * The labels come from each key's toString. Checkbox edits go into a local array, so cancel
     * discards them and only accept writes them back.
     */
    fun showConfigDialog() {
        val builder = AlertDialog.Builder(this)

        // values and entries come from the same map iteration, so checkbox i stands for the i-th
        // key.
        val values = userConfigs.values.toBooleanArray()
        val entries = userConfigs.keys
            .stream()
            .map{o -> o.toString()}
            .collect(Collectors.toList())
            .toTypedArray<CharSequence>()

        builder.setTitle(R.string.scan_config_title)
            .setPositiveButton(R.string.scan_config_accept) { dialog, _ ->
                val keys = userConfigs.keys.toTypedArray()
                // Writes back by index using the keys' current order. This holds only while
                // userConfigs keeps the same keys in the same order between opening and accepting.
                values.forEachIndexed { i, b ->
                    userConfigs[keys[i]] = b
                }
                updateManualCaptureButton()
                saveUserConfig()
                onConfigChanged()
            }
            .setNegativeButton(R.string.scan_config_cancel) { dialog, which ->
            }
            .setMultiChoiceItems(entries, values) { dialog, which, isChecked ->
                values[which] = isChecked
            }

        builder.create().show()
    }

    /**
     * Does nothing unless flashes are allowed. Turning the torch on hides the on button and shows
     * the off button, and turning it off does the reverse.
     */
    fun setTorch(enabled: Boolean) {
        if(config.allowFlash) {
            try {
                torchEnabled = enabled
                barcodeScanner.enableTorch(enabled)
                scanFlashOnButton.visibility = toVisibility(!enabled)
                scanFlashOffButton.visibility = toVisibility(enabled)
            } catch (e: Error) {
                Logger.getGlobal().log(Level.WARNING,  "Error on torch:" + e.message)
            }
        }
    }

    /**
     * Shared by loadUserConfig and saveUserConfig to build the same preference keys.
     */
    val prefsKeyPrefix = "userscanconfig"
    fun saveUserConfig() {
        for (pair in userConfigs){
            // Every present key is written, false values included, as "true" or "false", the same
            // text that loadUserConfig parses.
            PrefsUtils.saveVariableIntoPrefs(this, prefsKeyPrefix + "_" + pair.key.ordinal, pair.value.toString())
        }
    }


    fun onClosePressed(view: View) {
        // onBackPressed goes through the back dispatcher, so the close button gives the same "-1"
        // result as the back key.
        onBackPressed()
    }

    override fun onDestroy() {
        // The torch is switched off in onPause, onStop and onDestroy, so leaving the screen by any
        // route turns the light off.
        setTorch(false)
        super.onDestroy()
    }

    fun onFlashOffPressed(view: View) {
        setTorch(false)
    }

    fun onFlashOnPressed(view: View) {
        setTorch(true)
    }

    fun onManualCapturePressed(view: View) {
        // Returns the most recent scan, asking for a quantity first if that option is on.
        if(scannedCode!=null) sendResult(null)
        else Toast.makeText(this, R.string.scan_nocode_scanned, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only rawValue is kept; displayValue is ignored.
     */
    override fun onNewBarcodeScanned(displayValue: String, rawValue: String) {
        if(allowScanning) {
            scannedCode = rawValue
            // In MANUAL mode the code is only stored, and each new scan replaces the previous one
            // until capture is pressed.
            if (getScanMode() == ScanModeEnum.AUTO) {
                sendResult(null)
            }
        }
    }


    override fun onPause() {
        setTorch(false)
        super.onPause()
    }

    fun onSettingsPressed(view: View) {
        showConfigDialog()
    }


    override fun onStop() {
        setTorch(false)
        super.onStop()
    }



}
