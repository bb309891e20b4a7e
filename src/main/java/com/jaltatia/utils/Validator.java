/*
 * Null-safe checks of an email address and a phone number.
 */
package com.jaltatia.utils;

import android.util.Patterns;

/**
 * Form checks of the register screen.
 */
public class Validator {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumer(String phoneNumber) {
        // Needs the whole string to be an optional plus sign and 9 to 15 digits; "+34600111222"
        // passes, while spaces or dashes fail.
        return phoneNumber != null && phoneNumber.matches("\\+?[0-9]{9,15}");
    }
}
