/*
 * Holds one inbox category parsed from a JSON object with the keys "ID", "CODE" and "name". A
 * field stays null when its key is absent or the object itself is null. The getters return the key
 * names, not the parsed values.
 */
package com.oblazo.android.inbox.models;

import kotlin.jvm.JvmField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class InboxCategory {

    @NotNull
    private final String ID = "ID";

    @NotNull
    private final String CODE = "CODE";

    @NotNull
    private final String NAME = "name";

    @JvmField
    @Nullable
    public Integer id;

    @JvmField
    @Nullable
    public String code;

    @JvmField
    @Nullable
    public String name;

    public InboxCategory(@Nullable JSONObject jsonCategory) throws JSONException {
        if (jsonCategory != null) {
            if (jsonCategory.has(this.ID)) {
                // getInt also turns a numeric string such as "12" into 12. Any other value throws
                // a JSONException, and the constructor builds no object.
                Integer categoryId = jsonCategory.getInt(this.ID);
                this.id = categoryId;
            }

            if (jsonCategory.has(this.CODE)) {
                String code = jsonCategory.getString(this.CODE);
                this.code = code;
            }

            if (jsonCategory.has(this.NAME)) {
                String name = jsonCategory.getString(this.NAME);
                this.name = name;
            }
        }
    }

    @NotNull
    public final String getCODE() {
        return this.CODE;
    }

    @NotNull
    public final String getID() {
        return this.ID;
    }

    @NotNull
    public final String getNAME() {
        return this.NAME;
    }
}
