package com.melvarel.sdk;

/**
 * Receives the registration id that {@link Register} obtained.
 */
interface RegisterResponse {
    void storeRegistrationId(String regId);
}
