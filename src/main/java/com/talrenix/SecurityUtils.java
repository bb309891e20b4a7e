/*
 * Derives a device token by MD5-hashing a fixed-format string built from a company value and a
 * device id, rendered as lowercase hex.
 */
package com.talrenix;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {
    public static String md5(final String s) throws NoSuchAlgorithmException {
        MessageDigest digest;
        final String MD5 = "MD5";
        digest = MessageDigest.getInstance(MD5);
        digest.update(s
                        .getBytes(Charset
                                .forName("UTF-8")));
        byte[] magnitude = digest.digest();
        BigInteger bi = new BigInteger(1, magnitude);

        // BigInteger drops leading zero bytes, so %032x pads back to the full 32 hex digits of the
        // 16-byte digest.
        return String.format("%032x", bi);
    }

    public static String generateToken(String empresa , String uuid){
        String token = "";
        try {

            // For "shop" and "u1" the hashed input is "shop-/-u1-/-webshell-/-app"; if MD5 is
            // unavailable, "" is returned.
            token = empresa + "-/-"+uuid+"-/-"+"webshell-/-app";
            token = md5(token);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return token;
    }
}
