package com.melvarel.sdk;

/**
 * Used by SM SDK to define the type of a notification content<br/>
 * This class is an internal component of the {@link com.melvarel.sdk.SMManager} class, and should NOT be used in the client application.<br/>
 *
 * @see com.melvarel.sdk.SMManager
 */
public enum SMContentType {
    /**
     * These ids are the payload values read by fromInteger, so keep the two in step.
     */
    Html(1),
    Url(2),
    Image(3);

    private final int id;

    SMContentType(int id) { this.id = id; }

    public int getValue() { return id; }

    /**
     * Any value other than 1, 2 or 3 returns null, so callers must handle null.
     */
    public static SMContentType fromInteger(int x) {
        SMContentType result = null;
        switch(x) {
            case 1:
                result =  Html;
                break;
            case 2:
                result =  Url;
                break;
            case 3:
                result =  Image;
                break;
            default:
                break;
        }

        return result;
    }
}
