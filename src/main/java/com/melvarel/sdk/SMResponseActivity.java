/*
 * Shows the response screen for a notification button that asks for text, a picture or both, and
 * sends the answer to the back end. onCreate finds the button whose id matches the
 * "NotificationButtonID" extra, then shows or hides the picture and text areas according to
 * button.action. The gallery button is wired only once write-storage permission is granted, either
 * at once or later through onRequestPermissionsResult. Camera and gallery results arrive in
 * onActivityResult, which decodes the image, rotates it by its stored orientation and keeps it in
 * the bitmap field. The validation menu item sends that bitmap and the typed text as an
 * SMEventMedia, while the home item and Back send an SMEventCancel.
 */
package com.melvarel.sdk;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Class used to display a ResponseView (UserInput).
 */
public class SMResponseActivity extends MainActivity {
    /**
     * Notification button matched in onCreate; stays null when the notification has no buttons or
     * no id matches, and sendCancelEvent and the validation switch check for that.
     */
    SMNotificationButton button;

    /**
     * Request codes given to startActivityForResult and switched on in onActivityResult: a gallery
     * pick, a camera capture written into imageFile, and a camera capture returned in the result
     * extras when no file could be created.
     */
    private final int RESULT_LOAD_FROM_GALLERY = 1;
    private final int RESULT_USE_CREATED_IMG = 2;
    private final int RESULT_GET_NEW_IMG = 3;
    /**
     * File system path read from the gallery row's DATA column and decoded into bitmap.
     */
    String imgDecodableString;
    /**
     * Last picked or captured image; shown in imgView and compressed to JPEG on validation, and
     * null until an OK result is decoded.
     */
    Bitmap bitmap;
    /**
     * Temporary file the camera writes into for RESULT_USE_CREATED_IMG; it is deleted once
     * decoded.
     */
    File imageFile;

    Matrix getMatrix() {
        return new Matrix();
    }

    /**
     * Throws IOException for a path that cannot be read, which getOrientationFromExif turns into
     * -1.
     */
    ExifInterface getExifInterface(String path) throws IOException {
        return new ExifInterface(path);
    }

    /**
     * A new manager bound to this activity is created for each event that is sent.
     */
    @Override
    WebServiceManager getWebServiceManager() {
        return new WebServiceManager(this);
    }

    SMEventCancel getSMEventCancel(String buttonID, String pushId, boolean isIAM, Hashtable<String, String> data, Hashtable<String, String> btnData) {
        return new SMEventCancel(buttonID, pushId, isIAM, data, btnData);
    }

    ByteArrayOutputStream getByteArrayOutputStream() {
        return new ByteArrayOutputStream();
    }

    PermissionManager getPermissionManager() {
        return new PermissionManager(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs MainActivity's setup with the response layout; notification and color_2, used
        // below, are inherited from it.
        superOnCreate(savedInstanceState, R.layout.activity_response);

        String btnID = this.getIntent().getStringExtra("NotificationButtonID");

        // With no buttons the method returns before touching any view, so both areas keep their
        // inflated visibility and button stays null.
        if (notification.buttons == null || notification.buttons.length <= 0) {
            return;
        }

        button = null;
        // Stops at the first button whose id equals btnID; a missing extra gives a null btnID,
        // which equals never matches, so button stays null.
        for (int i = 0; button == null && i < notification.buttons.length; i++) {
            if (notification.buttons[i].id.equals(btnID)) {
                button = notification.buttons[i];
            }
        }

        // Only do something if there is a button associated with a picture response
        if (button == null || (button.action != 9 && button.action != 10)) {
            // Hide the picture response
            LinearLayout pictureResponse = (LinearLayout) findViewById(R.id.pictureResponse);
            pictureResponse.setVisibility(View.GONE);
            // Returning here leaves the camera button without a listener and the text area
            // visible, so only a text answer can be entered.
            return;
        }

        // If it is only a picture, we hide the keyboard
        if (button.action == SMManager.BUTTON_ACTION_RETURN_PICTURE) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        PermissionManager permissionManager = getPermissionManager();
        String[] permissionsNeeded = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When this returns true the gallery button is wired at once; otherwise
        // onRequestPermissionsResult wires it if a grant arrives for the same request code.
        if (permissionManager.checkAndManagePermissions(
                findViewById(R.id.pictureResponse), R.string.sm_permission_explanation_write_external_storage, permissionsNeeded, PermissionManager.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE)) {
            giveAccessToGallery();
        }

        // Make the camera action visible
        ImageButton takePictureFormCameraBtn = (ImageButton) findViewById(R.id.takePictureFromCamera);
        // Tints the camera icon with the inherited theme colour.
        takePictureFormCameraBtn.setColorFilter(color_2);
        View.OnClickListener cameraClick = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Start the camera and get the picture
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no app able to take a picture, the tap does nothing.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    // Cleared first, so a file from an earlier capture is not reused if createFile
                    // fails.
                    imageFile = null;

                    try {
                        imageFile = createFile();
                    } catch (Exception ex) {
                        // A failure here is only logged; imageFile stays null and the capture
                        // takes the extras path below.
                        SMLog.e("SM_SDK", ex.getMessage(), ex);
                    }
                    if (imageFile != null) {
                        // A content Uri of the app's FileProvider; startActivityForResult grants the
                        // camera write access to it.
                        Uri fileUri = FileProvider.getUriForFile(SMResponseActivity.this, getPackageName() + ".fileprovider", imageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        // The camera writes the full image into imageFile, which onActivityResult
                        // decodes.
                        startActivityForResult(intent, RESULT_USE_CREATED_IMG);
                    } else {
                        // Without EXTRA_OUTPUT the camera app returns a small bitmap in the
                        // result's "data" extra, read in the RESULT_GET_NEW_IMG case.
                        startActivityForResult(intent, RESULT_GET_NEW_IMG);
                    }
                }
            }
        };
        takePictureFormCameraBtn.setOnClickListener(cameraClick);

        if (button.action == SMManager.BUTTON_ACTION_RETURN_PICTURE) {
            // Change the layout to not display the EditText
            LinearLayout textResponse = (LinearLayout) findViewById(R.id.textResponse);
            // A picture-only action hides the text area, so validation sends the picture alone.
            textResponse.setVisibility(View.GONE);
        }
    }

    void superOnCreate(Bundle savedInstanceState, int contentView) {
        super.onCreate(savedInstanceState, contentView);
    }

    /**
     * Called from onCreate or after a permission grant; a second call only makes the button
     * visible again and replaces its listener.
     */
    void giveAccessToGallery() {
        ImageButton takePictureFormGalleryBtn = (ImageButton) findViewById(R.id.takePictureFromGallery);
        takePictureFormGalleryBtn.setVisibility(View.VISIBLE);
        takePictureFormGalleryBtn.setColorFilter(color_2);
        View.OnClickListener galleryClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on external images returns the chosen image's content Uri in
                // data.getData().
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_FROM_GALLERY);
            }
        };
        takePictureFormGalleryBtn.setOnClickListener(galleryClick);
    }

    File createTempFile(String prefix, String suffix, File directory) throws IOException {
        return File.createTempFile(prefix, suffix, directory);
    }

    /**
     * createTempFile inserts a unique part between prefix and suffix, e.g.
     * MelvarelCapture123456.jpg, so captures do not overwrite each other. A null storage
     * directory falls back to the system temp directory.
     */
    File createFile() throws IOException {
        String imageFileName = "MelvarelCapture";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK, such as a cancelled pick, changes nothing; any exception
        // while decoding is caught and logged below.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                ImageView imgView = ((ImageView) findViewById(R.id.imgView));
                switch (requestCode) {
                    case RESULT_LOAD_FROM_GALLERY:
                        // The content Uri is used both for the DATA path query and for the
                        // MediaStore orientation lookup in rotateImage.
                        Uri selectedImageUri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imgDecodableString = cursor.getString(columnIndex);
                        cursor.close();
                        bitmap = BitmapFactory.decodeFile(imgDecodableString);
                        // rotateImage first asks MediaStore for the orientation of this Uri and
                        // only then reads Exif from the path.
                        bitmap = rotateImage(bitmap, selectedImageUri);
                        break;
                    case RESULT_USE_CREATED_IMG:
                        // Transform image
                        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        // A file Uri's getPath equals the file's absolute path, so the Exif
                        // fallback in rotateImage reads the captured file itself.
                        bitmap = rotateImage(bitmap, Uri.fromFile(imageFile));
                        // The decoded bitmap lives in memory, so the temporary capture file is no
                        // longer needed.
                        imageFile.delete();
                        break;
                    case RESULT_GET_NEW_IMG:
                        Bundle extras = data.getExtras();
                        // The camera's thumbnail bitmap, used as is without rotation.
                        bitmap = (Bitmap) extras.get("data");
                        break;
                }

                // To remove the view associated to the galley action, we just put it at Gone
                ((ImageButton) findViewById(R.id.takePictureFromGallery)).setVisibility(View.GONE);
                ((ImageButton) findViewById(R.id.takePictureFromCamera)).setVisibility(View.GONE);

                // We do not send the bitmap, we will just display it
                if (bitmap != null) {
                    // A null bitmap leaves the image view as it was.
                    imgView.setImageBitmap(bitmap);
                    imgView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            SMLog.e("SM_SDK", ex.getMessage(), ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // grantResults can be empty when the request is interrupted; only the first entry
                // is checked because a single permission is requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    giveAccessToGallery();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean superResult = true;
        if (id == android.R.id.home) {
            // Close the Activity
            sendCancelEvent();
            finish();
            return true;
        } else if (id == R.id.sm_action_response_validation) {
            // Validate the response
            String result = ((TextView) findViewById(R.id.textField)).getText().toString();
            SMEventMedia eventToSend = null;
            // A null button maps to -1, which matches no case, so nothing is sent and the screen
            // stays open.
            switch (button == null ? -1 : button.action) {
                case SMManager.BUTTON_ACTION_RETURN_TEXT:
                    // Empty text is not sent for a text-only action.
                    if (!TextUtils.isEmpty(result)) {
                        eventToSend = new SMEventMedia(button.id, notification.id, notification.isInApp, notification.data, button.data, result);
                        getWebServiceManager().sendEvent(eventToSend);
                    }
                    break;
                case SMManager.BUTTON_ACTION_RETURN_PICTURE:
                    if (bitmap != null) {
                        // We send the event
                        eventToSend = new SMEventMedia(button.id, notification.id, notification.isInApp, notification.data, button.data, getByteArrayFromBitmap(bitmap));
                        // sendMedia carries the JPEG bytes, while sendEvent is used when only text
                        // is sent.
                        getWebServiceManager().sendMedia(eventToSend);
                    }
                    break;
                case SMManager.BUTTON_ACTION_RETURN_TEXTPICTURE:
                    // Either text or a picture is enough; a picture goes with the text through
                    // sendMedia, text alone through sendEvent.
                    if (!TextUtils.isEmpty(result) || bitmap != null) {
                        if (bitmap == null) {
                            eventToSend = new SMEventMedia(button.id, notification.id, notification.isInApp, notification.data, button.data, result);
                            getWebServiceManager().sendEvent(eventToSend);
                        } else {
                            eventToSend = new SMEventMedia(button.id, notification.id, notification.isInApp, notification.data, button.data, getByteArrayFromBitmap(bitmap), result);
                            getWebServiceManager().sendMedia(eventToSend);
                        }
                    }
                    break;
            }

            // The screen closes only when an event was built, so an incomplete answer keeps it
            // open.
            if (eventToSend != null) {
                finish();
            }

            return true;
        }

        // Other menu ids go to the inherited button actions and then to MainActivity's handler.
        executeButtonAction(id);

        superResult = superOnOptionsItemSelected(item);

        return superResult;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_response, menu);

            // Stored in the inherited actionBarMenu field so later code can find menu items.
            actionBarMenu = menu;

            MenuItem validationBtn = actionBarMenu.findItem(R.id.sm_action_response_validation);
            // MULTIPLY blends the theme colour into the validation icon.
            validationBtn.getIcon().setColorFilter(color_2, PorterDuff.Mode.MULTIPLY);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cancel event is sent before the default Back handling closes the screen.
        sendCancelEvent();
        superOnBackPressed();
    }

    void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Button or notification can be null when onCreate returned early; then only a debug line is
     * logged.
     */
    void sendCancelEvent() {
        if (button != null && notification != null) {
            SMEventCancel eventToSend = getSMEventCancel(button.id, notification.id, notification.isInApp, notification.data, button.data);
            getWebServiceManager().sendEvent(eventToSend);
            SMLog.i("SM_SDK", getString(R.string.sm_event_sent_cancel));
        } else {
            SMLog.d("SM_SDK", getString(R.string.sm_impossible_case));
        }
    }

    Bitmap createBitmap(Bitmap bitmap, int x, int y, int width, int height, @Nullable Matrix matrix, boolean filter) {
        return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, filter);
    }

    /**
     * Orientation -1 means unknown and 0 means upright, and in both cases src is returned
     * unchanged. For a 4000x3000 photo tagged ROTATE_90, the angle is 90 and createBitmap returns
     * a 3000x4000 bitmap, with filter true giving bilinear smoothing.
     */
    public Bitmap rotateImage(Bitmap src, Uri uri) {

        int orientation = getOrientationFromMediaStore(uri);

        if (orientation == -1) {
            // Fetch and read the orientation value using ExifInterface
            orientation = getOrientationFromExif(uri.getPath());
        }

        if (orientation != -1 && orientation != 0) {
            Matrix matrix = getMatrix();
            matrix.postRotate(orientation);
            src = createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    /**
     * Returns -1 for an unreadable file or a tag value of 0, and 90, 180 or 270 for the rotate
     * tags. Any other tag value gives 0; a missing tag reads as the default -1, matches no case
     * and also gives 0.
     */
    public int getOrientationFromExif(String imagePath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = getExifInterface(imagePath);
        } catch (IOException e) {
            degree = -1;
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation == 0) {
                degree = -1;
            } else {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * Returns -1 when the query gives no cursor or not exactly one row, otherwise the ORIENTATION
     * column's degrees from the first row.
     */
    public int getOrientationFromMediaStore(Uri uri) {
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if (cursor == null || cursor.getCount() != 1) {
            return -1;
        }
        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    byte[] getByteArrayFromBitmap(Bitmap bmp) {
        ByteArrayOutputStream stream = getByteArrayOutputStream();
        // Quality 100 is JPEG's highest setting; the bytes become the SMEventMedia payload.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
