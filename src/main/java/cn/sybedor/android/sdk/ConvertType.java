package cn.sybedor.android.sdk;

/**
 * The forms a cloud document can be converted to for viewing on the phone.
 */
public enum ConvertType {
    HTML(0, "html"),
    PDF(1, "pdf"),
    IMAGE(2, "image"),
    TEXT(3, "txt");

    private final int mValue;
    private final String mName;

    ConvertType(int value, String name) {
        mValue = value;
        mName = name;
    }

    public int getValue() {
        return mValue;
    }

    /** The name the API takes. */
    public String getName() {
        return mName;
    }

    /** The type named by its number or name (as a screen passes it); HTML for an unknown one. */
    public static ConvertType fromValue(String value) {
        if (value != null) {
            for (ConvertType t : values()) {
                if (t.mName.equalsIgnoreCase(value) || t.name().equalsIgnoreCase(value)) {
                    return t;
                }
            }
            try {
                return fromValue(Integer.parseInt(value.trim()));
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        return HTML;
    }

    /** The type of a number; HTML for an unknown one. */
    public static ConvertType fromValue(int value) {
        for (ConvertType t : values()) {
            if (t.mValue == value) {
                return t;
            }
        }
        return HTML;
    }
}
