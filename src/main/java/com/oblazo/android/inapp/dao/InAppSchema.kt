/*
 * Declares the inApp table's name, its column names, a column-name array and a CREATE statement
 * assembled from those same constants, so the table definition and any code that refers to columns
 * by these names share one spelling. Nothing here opens a database or runs the statement.
 */
package com.oblazo.android.inapp.dao

interface InAppSchema {
    /**
     * Placed in the interface's companion, the constants are read as InAppSchema.NAME without
     * implementing the interface.
     */
    companion object {
        const val INAPP_TABLE = "inApp"
        const val COLUMN_INAPP_ID = "inAppId"
        /**
         * created_at and updated_at are the only snake_case names; the rest are camelCase, so copy
         * each name exactly as written here.
         */
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"
        const val COLUMN_LAST_VERSION_ID = "lastVersionId"
        const val COLUMN_SHOW_ONCE = "showOnce"
        const val COLUMN_RENEWAL_TIME = "renewalTime"
        /**
         * This column and the renewal and expiry times are declared TEXT, so any SQL comparison on
         * them compares strings.
         */
        const val COLUMN_CREATED_TIME = "createdTime"
        const val COLUMN_EXPIRED_TIME = "expiredTime"
        const val COLUMN_INAPP_SHOW_TIMES_SHOWED = "timesShowed"
        const val COLUMN_INAPP_SHOW_TIMES_CLICKED = "timesClicked"
        const val COLUMN_PROPERTIES_CONTENT_URL = "contentUrl"
        const val COLUMN_PROPERTIES_SHOWTIME = "showTime"
        const val COLUMN_PROPERTIES_NUMBER_OF_SHOWS = "numberOfShows"
        const val COLUMN_PROPERTIES_NUMBER_OF_CLICKS = "numberOfClicks"
        const val COLUMN_PROPERTIES_DISMISS_FOREVER = "dismissForever"
        const val COLUMN_VERSION = "version"
        const val COLUMN_SCHEMA_CODE = "code"
        const val COLUMN_SCHEMA_WIDTH = "width"
        const val COLUMN_SCHEMA_HEIGHT = "height"
        const val COLUMN_WAS_DISMISSED = "wasDismissed"
        const val COLUMN_INAPP_LAYOUT = "layout"
        const val COLUMN_INAPP_ACTION = "action"
        const val COLUMN_INAPP_CUSTOM_DATA = "customData"

        /**
         * Holds 22 of the names above, in this order; an Array cannot be const, so this is a plain
         * val built when the companion is initialised.
         */
        val INAPP_COLUMNS = arrayOf(COLUMN_INAPP_ID, COLUMN_CREATED_AT, COLUMN_UPDATED_AT, COLUMN_LAST_VERSION_ID, COLUMN_SHOW_ONCE,
            COLUMN_RENEWAL_TIME, COLUMN_CREATED_TIME, COLUMN_EXPIRED_TIME, COLUMN_INAPP_SHOW_TIMES_SHOWED, COLUMN_INAPP_SHOW_TIMES_CLICKED,
            COLUMN_PROPERTIES_CONTENT_URL, COLUMN_PROPERTIES_NUMBER_OF_SHOWS, COLUMN_PROPERTIES_NUMBER_OF_CLICKS,
            COLUMN_PROPERTIES_DISMISS_FOREVER, COLUMN_VERSION, COLUMN_SCHEMA_CODE, COLUMN_SCHEMA_WIDTH,
            COLUMN_SCHEMA_HEIGHT, COLUMN_WAS_DISMISSED, COLUMN_INAPP_LAYOUT,
            COLUMN_INAPP_ACTION, COLUMN_INAPP_CUSTOM_DATA)

        /**
         * IF NOT EXISTS turns the statement into a no-op when the table already exists, so a
         * column added here does not reach an existing table. No PRIMARY KEY or UNIQUE constraint
         * is declared, so the table accepts duplicate inAppId rows. Under SQLite's affinity rules
         * the NUMBER type gets NUMERIC affinity, and the embedded newlines and indentation are
         * plain whitespace.
         */
        const val INAPP_TABLE_CREATE =
            "\n           CREATE TABLE IF NOT EXISTS\n            $INAPP_TABLE (\n                $COLUMN_INAPP_ID NUMBER,\n " +
                    "               $COLUMN_CREATED_AT TEXT,\n" +
                    "                $COLUMN_UPDATED_AT TEXT,\n" +
                    "                $COLUMN_LAST_VERSION_ID NUMBER,\n" +
                    "                $COLUMN_SHOW_ONCE NUMBER,\n" +
                    "                $COLUMN_RENEWAL_TIME TEXT,\n" +
                    "                $COLUMN_CREATED_TIME TEXT,\n" +
                    "                $COLUMN_EXPIRED_TIME TEXT,\n" +
                    "                $COLUMN_INAPP_SHOW_TIMES_SHOWED NUMBER,\n" +
                    "                $COLUMN_INAPP_SHOW_TIMES_CLICKED NUMBER,\n" +
                    "                $COLUMN_PROPERTIES_CONTENT_URL TEXT,\n" +
                    "                $COLUMN_PROPERTIES_SHOWTIME NUMBER,\n" +
                    "                $COLUMN_PROPERTIES_NUMBER_OF_SHOWS NUMBER,\n" +
                    "                $COLUMN_PROPERTIES_NUMBER_OF_CLICKS NUMBER,\n" +
                    "                $COLUMN_PROPERTIES_DISMISS_FOREVER NUMBER,\n" +
                    "                $COLUMN_VERSION NUMBER,\n" +
                    "                $COLUMN_SCHEMA_CODE TEXT,\n" +
                    "                $COLUMN_SCHEMA_WIDTH NUMBER,\n" +
                    "                $COLUMN_SCHEMA_HEIGHT NUMBER,\n" +
                    "                $COLUMN_WAS_DISMISSED NUMBER,\n" +
                    "                $COLUMN_INAPP_LAYOUT TEXT,\n" +
                    "                $COLUMN_INAPP_ACTION TEXT,\n" +
                    "                $COLUMN_INAPP_CUSTOM_DATA TEXT\n" +
                    "            )\n            "
    }
}
