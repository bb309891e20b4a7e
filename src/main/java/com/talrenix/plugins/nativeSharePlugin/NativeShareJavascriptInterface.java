/*
 * Page JavaScript sends JSON with a title, text, url and files to this bridge. canShare builds a
 * probe intent from the file types and file count only. share decodes each file's Base64 data into
 * the webshare folder under the app cache, wraps the files as FileProvider URIs with read access,
 * and opens the system chooser. That folder is shared state: share empties it before writing and
 * again when no app takes the intent.
 */
package com.talrenix.plugins.nativeSharePlugin;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.talrenix.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeShareJavascriptInterface {
    protected final MainActivity parentActivity;
    protected final WebView mWebView;
    protected final Context context;
    public final String authority;
    public final String shareDirName;

    public NativeShareJavascriptInterface(MainActivity parentActivity, WebView mWebView, Context context) {
        this.parentActivity = parentActivity;
        this.mWebView = mWebView;
        this.context = context;
        // Must match a FileProvider authority that covers the cache directory, or getUriForFile
        // throws and share returns that exception's message.
        this.authority = context.getPackageName() + ".fileprovider"; // adjust if your provider differs
        this.shareDirName = "webshare";
    }

    /**
     * Returns the value if present; returns null if missing, blank, or "null".
     */
    public static String getNonEmptyString(JSONObject obj, String key) {
        // optString renders a JSON null as the text "null", so the null values sent by the
        // injected script are dropped like missing keys; other values are returned untrimmed.
        String v = obj.optString(key, "null");
        if (v.trim().isEmpty() || v.equals("null")) return null;
        return v;
    }

    public static String sanitizeFileName(String name) {
        // Replaces every character except ASCII letters, digits, underscore, hyphen, dot and
        // space, so no name keeps a path separator: "a/b:c.txt" becomes "a_b_c.txt" and "é.png"
        // becomes "_.png".
        return name.replaceAll("[^\\w\\-. ]", "_");
    }

    /**
     * Probe intent for canShare: zero or one file selects ACTION_SEND, and more selects
     * ACTION_SEND_MULTIPLE; both carry the subject and text but no file streams.
     */
    public final Intent buildShareIntent(String mimeType, int fileCount, String text, String title, String url) {
        Intent intent;
        if (fileCount <= 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
            String body = combineText(text, url);
            if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(mimeType);
            if (title != null) intent.putExtra(Intent.EXTRA_SUBJECT, title);
            String body = combineText(text, url);
            if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    public final String combineText(String text, String url) {
        boolean hasText = text != null && text.length() > 0;
        boolean hasUrl  = url  != null && url.length()  > 0;
        if (!hasText && !hasUrl) return null;
        if (!hasText) return url;
        if (!hasUrl) return text;
        return text + "\n" + url;
    }

    public final String collectMimeTypes(JSONArray files) {
        java.util.List<String> mimes = new java.util.ArrayList<>();
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.optJSONObject(i);
            if (f == null) continue;
            String t = f.optString("type", "");
            if (t != null && t.length() > 0) mimes.add(t);
        }
        return resolveMimeType(mimes);
    }

    /**
     * Called from the injected navigator.canShare; any parse or lookup error returns false instead
     * of surfacing in JavaScript.
     */
    @JavascriptInterface
    public boolean canShare(String payloadJson) {
        try {
            JSONObject p = new JSONObject(payloadJson);

            JSONArray files = p.optJSONArray("files");
            if (files == null) files = new JSONArray();

            String text  = getNonEmptyString(p, "text");
            String title = getNonEmptyString(p, "title");
            String url   = getNonEmptyString(p, "url");

            String mime = collectMimeTypes(files);
            Intent probe = buildShareIntent(mime, files.length(), text, title, url);
            return hasShareTarget(probe);
        } catch (Throwable t) {
            return false;
        }
    }

    public final String resolveMimeType(java.util.List<String> filesMeta) {
        if (filesMeta.isEmpty()) return "*/*";
        String first = filesMeta.get(0);
        for (String mt : filesMeta) if (!first.equals(mt)) return "*/*";
        return first; // uniform types
    }

    public final void clearShareDir() {
        // Deletes only direct children and ignores each delete result; a missing folder makes
        // listFiles return null and nothing is deleted.
        File dir = new File(parentActivity.getCacheDir(), shareDirName);
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
    }

    public final boolean hasShareTarget(Intent intent) {
        PackageManager pm = parentActivity.getPackageManager();
        // True when at least one activity matches with the default category, so the same check
        // serves both the canShare probe and the real share intent.
        return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Holds the two lists index-aligned, one entry per written file; the fields are typed Object,
     * so share casts them back to List<Uri> and List<String>.
     */
    public static final class SharedFiles {
        public final Object uris;  // ArrayList<Uri>
        public final Object mimeTypes;  // ArrayList<String> (same size as uris)

        public SharedFiles(Object uris, Object mimeTypes) {
            this.uris = uris; this.mimeTypes = mimeTypes;
        }
    }

    public final SharedFiles writeFilesToCache(JSONArray files) throws IOException, JSONException {
        File shareDir = new File(parentActivity.getCacheDir(), shareDirName);
        if (!shareDir.exists()) shareDir.mkdirs();
        else {
            File[] old = shareDir.listFiles();
            if (old != null) for (File f : old) f.delete();
        }

        java.util.List<Uri> uris = new java.util.ArrayList<>();
        java.util.List<String> mimes = new java.util.ArrayList<>();

        for (int i = 0; i < files.length(); i++) {
            JSONObject fo = files.getJSONObject(i);
            // A missing name becomes "file_" plus the index, so the third file becomes "file_2"; a
            // missing data key throws JSONException and aborts the whole share.
            String name     = fo.optString("name", "file_" + i);
            String type     = fo.optString("type", "application/octet-stream");
            String base64   = fo.getString("data");

            File out = new File(shareDir, sanitizeFileName(name));
            // The folder was just emptied, so only duplicate names within one payload collide: a
            // second "photo.png" is written as "1_photo.png" and a third as "2_photo.png".
            for (int n = 1; out.exists(); n++) out = new File(shareDir, n + "_" + sanitizeFileName(name));
            // Malformed Base64 throws IllegalArgumentException, which share returns as its
            // message; files already written stay in the folder until the next share.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(bytes);
            }
            Uri uri = FileProvider.getUriForFile(parentActivity, authority, out);
            uris.add(uri);
            mimes.add((type != null && type.length() > 0) ? type : "application/octet-stream");
        }
        return new SharedFiles(uris, mimes);
    }

    /**
     * Returns "OK" once the chooser starts; any other string is a status or error text, which the
     * injected navigator.share raises as an AbortError.
     */
    @JavascriptInterface
    public String share(String payloadJson) {
        try {
            JSONObject p = new JSONObject(payloadJson);

            JSONArray files = p.optJSONArray("files");
            if (files == null) files = new JSONArray();

            String text  = getNonEmptyString(p, "text");
            String title = getNonEmptyString(p, "title");
            String url   = getNonEmptyString(p, "url");

            SharedFiles sharedFiles = writeFilesToCache(files);
            java.util.List<Uri> uris = (java.util.List<Uri>) sharedFiles.uris;
            String mime = resolveMimeType((java.util.List<String>) sharedFiles.mimeTypes);

            Intent intent;
            if (uris.size() <= 1) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType(mime);
                if (title != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                }
                String body = combineText(text, url);
                if (body != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                }
                if (!uris.isEmpty()) {
                    Uri single = uris.get(0);
                    intent.putExtra(Intent.EXTRA_STREAM, single);
                    // The URI is also set as ClipData, which is where
                    // FLAG_GRANT_READ_URI_PERMISSION finds the URIs to grant.
                    intent.setClipData(ClipData.newUri(parentActivity.getContentResolver(), "shared", single));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            } else {
                intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType(mime);
                if (title != null) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                }
                String body = combineText(text, url);
                if (body != null){
                    intent.putExtra(Intent.EXTRA_TEXT, body);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(uris));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            // With no matching activity, the files just written are deleted and a status string is
            // returned instead of showing an empty chooser.
            if (!hasShareTarget(intent)) {
                clearShareDir();
                return "No compatible share targets.";
            }

            Intent chooser = Intent.createChooser(intent, title != null ? title : "Share");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parentActivity.startActivity(chooser);
            return "OK";

        } catch (Throwable t) {
            // A throwable with no message, such as a bare NullPointerException, becomes "Share
            // failed."; otherwise its raw message reaches JavaScript.
            String msg = t.getMessage();
            return (msg == null || msg.isEmpty()) ? "Share failed." : msg;
        }
    }
}
