package com.jaltatia.shop;

/**
 * Enum for known event types
 */
public enum ShopEventType {

    unknownEvent,
    addCarrito
}
