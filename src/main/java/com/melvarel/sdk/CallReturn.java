package com.melvarel.sdk;

/**
 * Outcome of one web service call.
 */
class CallReturn {
    String message;
    Exception exception;
    String origin;
    int responseCode;
}
