/*
 * Reads one dimension attribute from a style resource, either as a pixel size or as a layout
 * dimension, falling back to def when the attribute is missing or reading fails, and always
 * recycles the TypedArray afterwards.
 */
package com.melvarel.sdk;

import android.content.Context;
import android.content.res.TypedArray;

/**
 * Class used to retrieve the style information.
 */
class StyleHelper {
    int getDimensionInPixelFromStyle(Context context, int attributeId, int style, int def) {
        int[] attr = new int[]{attributeId};

        TypedArray a = context.obtainStyledAttributes(style, attr);
        int result = def;

        try {
            // The attr value is in style index value 0
            result = a.getDimensionPixelSize(0, def);
        } catch (Exception e) {
            SMLog.e("SM_SDK", "Could not retrieve style attributes", e);
        }

        // Restore the TypedArray
        a.recycle();

        return result;
    }

    int getLayoutDimension(Context context, int attributeId, int style, int def) {
        int[] attr = new int[] {attributeId};

        TypedArray a = context.obtainStyledAttributes(style, attr);
        int result = def;

        try {
            // Unlike getDimensionPixelSize, this also accepts the match_parent and wrap_content
            // constants, returned as -1 and -2.
            result = a.getLayoutDimension(0, def);
        }
        catch (Exception e) {
            SMLog.e("SM_SDK", "Could not retrieve style attributes", e);
        }

        a.recycle();

        return result;
    }
}
