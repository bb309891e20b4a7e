/*
 * Sends one HTTP request off the main thread and passes the outcome to a callback. doInBackground
 * takes positional arguments, builds the URL from the shared base URL, the endpoint and the device
 * id, and adds key, version and signature headers. It writes a form-encoded or multipart body,
 * then reads the response into a CallReturn. onPostExecute receives that CallReturn, turns its
 * status code into a log line, and calls onError when an exception was recorded, otherwise
 * onSuccess. Creation of URLs, streams, connections and JSON objects goes through package-private
 * methods that subclasses can override.
 */
package com.melvarel.sdk;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class performs Asynchronous web service call.
 */
class WebServiceCaller extends AsyncTask<Object, Void, CallReturn> {
    /**
     * May be null; onPostExecute checks it before each use.
     */
    private final SMCallback callback;

    /**
     * Path inserted between the base URL and the device id, such as "/Events" or "/IAM".
     */
    String endPoint;

    URL getURL(String url) throws IOException {
        return new URL(url);
    }

    BufferedOutputStream getBufferedOutputStream(OutputStream stream) {
        return new BufferedOutputStream(stream);
    }

    DataOutputStream getDataOutputStream(OutputStream stream) {
        return new DataOutputStream(stream);
    }

    JSONObject getJSONObject(String json) throws Exception {
        return new JSONObject(json);
    }

    /**
     * WebServiceCaller constructor.
     *
     */
    WebServiceCaller(String endPoint, SMCallback callback) {
        this.callback = callback;
        this.endPoint = endPoint;
    }

    @Override
    /**
     * Performs the web service call.
     *
     * @param message: method, content, origin, URL parameters and device id
     * @return the result: see {@link CallReturn}
     */
    protected CallReturn doInBackground(Object... message) {
        final String SECURITY_PUBLIC_KEY_HEADER = "x-melvarel-public-key";
        final String SECURITY_SIGNATURE_HEADER = "x-melvarel-signature";
        final String SECURITY_SDK_VERSION_HEADER = "x-melvarel-sdk-version";
        final String MULTIPART_FORM_DATA = "multipart/form-data";
        final String SDK_VERSION = "1.4";

        CallReturn callReturn = new CallReturn();
        HttpURLConnection urlConnection = null;
        // Argument order is [0] method, [1] body as String or byte[], [2] origin, [3] URL suffix,
        // [4] device id. These three casts run before the try block, so a wrong type or a short
        // array escapes doInBackground instead of landing in callReturn.exception.
        String method = (String) message[0];
        String params = (String) message[3];
        String deviceId = (String) message[4];

        try {
            urlConnection = this.getHttpURLConnection(params, deviceId);
            // A chunk length of 0 selects the default size, so the body is streamed instead of
            // being buffered whole to compute a Content-Length. A GET has no body to stream.
            if (method.equals("POST")) {
                urlConnection.setChunkedStreamingMode(0);
            }
            // Without doOutput, getOutputStream fails, so GET callers must pass an empty string
            // body, which skips the write below.
            urlConnection.setDoOutput(method.equals("POST"));
            urlConnection.setRequestMethod(method);

            // Headers
            urlConnection.setRequestProperty(SECURITY_PUBLIC_KEY_HEADER, SMManager.SECURITY_PUBLIC_KEY);
            urlConnection.setRequestProperty(SECURITY_SDK_VERSION_HEADER, SDK_VERSION);
            // The signature is derived from the same device id that goes into the URL path.
            urlConnection.setRequestProperty(SECURITY_SIGNATURE_HEADER,
                    CryptographyHelper.getSignature(deviceId, SMManager.SECURITY_PRIVATE_KEY));
            urlConnection.setUseCaches(false);

            // The body's runtime type picks the encoding; a null or other type sends no body and
            // no content-type.
            if (message[1] instanceof String) {
                urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");

                String content = (String) message[1];

                if (!TextUtils.isEmpty(content)) {
                    BufferedOutputStream out = this.getBufferedOutputStream(urlConnection.getOutputStream());
                    out.write(content.getBytes());
                    out.flush();
                    out.close();
                }
            } else if (message[1] instanceof byte[]) {
                urlConnection.setRequestProperty("ENCTYPE", MULTIPART_FORM_DATA);
                // Each delimiter written below is "--" plus this boundary, and the closing one
                // adds a trailing "--", as multipart/form-data requires.
                urlConnection.setRequestProperty("Content-Type", MULTIPART_FORM_DATA + ";boundary=-V2ymHxYz9876-");
                urlConnection.setRequestProperty("uploaded_file", "UploadedFile.jpg");

                byte[] content = (byte[]) message[1];

                if (content != null) {
                    DataOutputStream dataOut = this.getDataOutputStream(this.getBufferedOutputStream(urlConnection.getOutputStream()));

                    dataOut.writeBytes("---V2ymHxYz9876-\r\n");
                    dataOut.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"UploadedFile.jpg\"\r\n");
                    dataOut.writeBytes("Content-type: image/jpeg\r\n");
                    dataOut.writeBytes("\r\n");
                    dataOut.write(content, 0, content.length);
                    dataOut.writeBytes("\r\n");
                    dataOut.writeBytes("---V2ymHxYz9876---\r\n");
                    dataOut.flush();
                    dataOut.close();
                }
            }

            // For error statuses such as 404, getInputStream throws, so message stays unset and
            // the catch records the exception.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder total = new StringBuilder();
            // readLine drops line terminators, so a multi-line response is joined into one line.
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }
            reader.close();
            callReturn.message = total.toString();
            return callReturn;
        } catch (Exception exception) {
            callReturn.exception = exception;
            return callReturn;
        } finally {
            // This runs before the caller sees the result, and both return paths hand back this
            // same object, so origin and responseCode set here still reach onPostExecute.
            callReturn.origin = (String) message[2];

            // Important: disconnect
            if (urlConnection != null) {
                try {
                    // If no response was received, for example because the host was unreachable,
                    // this throws and responseCode keeps its previous value.
                    callReturn.responseCode = urlConnection.getResponseCode();
                } catch (IOException e) {
                    SMLog.e("SM_SDK", "Could not retrieve response code", e);
                }

                urlConnection.disconnect();
            }
        }
    }

    /**
     * Builds the HTTP client.
     *
     * @return the builded client.
     */
    HttpURLConnection getHttpURLConnection(String params, String deviceId) throws IOException {
        // Example: endpoint "/IAM", device id "abc" and params "/id/7" give base +
        // "/IAM/abc/id/7"; an empty params adds nothing.
        URL url = this.getURL(SMManager.WEB_SERVICE_URL + this.endPoint + "/" + deviceId + params);

        return (HttpURLConnection) url.openConnection();
    }

    /*
     * {@inheritDoc}.
     */
    @Override
    protected void onPostExecute(CallReturn callReturn) {
        String log = "";
        String returnValue = "";

        // Only 200 and unlisted codes fill returnValue; every other code passes an empty string to
        // onSuccess.
        switch (callReturn.responseCode) {
            case HttpURLConnection.HTTP_OK:
                log += "IAM found (" + callReturn.message + ")";
                returnValue = callReturn.message;
                break;
            case HttpURLConnection.HTTP_CREATED:
                log += "Event inserted";
                break;
            case HttpURLConnection.HTTP_NO_CONTENT:
                log += "No content";
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                log += getDescription(callReturn.message);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                log += "Security problem";
                break;
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                log += "Wrong API version";
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // A 500 with an empty body would give an empty description, so a fixed text is
                // used instead.
                if (!TextUtils.isEmpty(callReturn.message)) {
                    log += getDescription(callReturn.message);
                } else {
                    log += "Internal error";
                }

                break;
            default:
                log += callReturn.message;
                returnValue = callReturn.message;
                break;
        }

        // Success is decided by whether an exception was caught, not by the status code. For
        // example, a 201 reaches onSuccess(""), while a 404 reaches onError(404, …).
        if (callReturn.exception != null) {
            SMLog.e("SM_SDK", String.format("Web service call (%s) error %d: %s", callReturn.origin,
                    callReturn.responseCode, log), callReturn.exception);

            if (callback != null) {
                callback.onError(callReturn.responseCode, callReturn.exception);
            }
        } else {
            SMLog.d("SM_SDK", String.format("%s: %s", callReturn.origin, log));

            if (callback != null) {
                callback.onSuccess(returnValue);
            }
        }
    }

    /**
     * Extract information from JSON.
     *
     * @param returnMessage the server response in JSON
     * @return the description from JSON
     */
    String getDescription(String returnMessage) {
        // Returns the empty string when the message is empty, is not a JSON object, or lacks a
        // "description" key.
        String description = "";
        try {
            if (!TextUtils.isEmpty(returnMessage)) {
                JSONObject json = this.getJSONObject(returnMessage);

                if (json.has("description")) {
                    description = json.getString("description");
                }
            }
        } catch (Exception e) {
            SMLog.e("SM_SDK", "Error parsing JSON", e);
        }

        return description;
    }
}
