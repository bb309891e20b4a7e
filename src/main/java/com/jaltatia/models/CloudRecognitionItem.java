/*
 * Holds an item name and thumbnail in private fields without accessors.
 */
package com.jaltatia.models;

public class CloudRecognitionItem {
    private String itemName;
    private String thumbnail;
}
