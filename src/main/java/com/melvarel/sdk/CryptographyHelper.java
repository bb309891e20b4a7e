package com.melvarel.sdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs web service calls: HMAC-SHA256 of the device id with the private key, in Base64.
 */
class CryptographyHelper {
    static String getSignature(String deviceId, String privateKey) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.encodeToString(mac.doFinal(deviceId.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
