package com.melvarel.sdk;

/**
 * Each constant carries a fixed integer id, and fromInteger maps the id back to the constant.
 */
enum SMMessageType {
    Undefined(-2),
    Hidden(-1),
    Alert(0),
    Html(1),
    Url(2),
    Image(3),
    Map(4),
    Passbook(5);

    private final int id;

    SMMessageType(int id) {
        this.id = id;
    }

    /**
     * Get the integer value of this enum value
     */
    public int getValue() {
        return id;
    }

    /**
     * Get SMMessageType from integer value
     *
     * @param x integer value
     * @return SMMessageType, or null if the value is unknown
     */
    public static SMMessageType fromInteger(int x) {
        // Every constant needs a case here. Any id outside -2 to 5 gives null, so callers must
        // handle null.
        switch (x) {
            case -2:
                return Undefined;
            case -1:
                return Hidden;
            case 0:
                return Alert;
            case 1:
                return Html;
            case 2:
                return Url;
            case 3:
                return Image;
            case 4:
                return Map;
            case 5:
                return Passbook;
        }
        return null;
    }
}
