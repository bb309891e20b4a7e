/*
 * Pairs a secured key with its secured data, both non-null.
 */
package com.oblazo.android.commons.models

data class KeyExchange(
    val securedKey: String,
    val securedData: String
)
