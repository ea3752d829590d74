package cn.sybedor.android.provider;

/**
 * How a query of cloud data asks for fresh data: AUTO lets the provider refresh it from the
 * server when it thinks fit, FORCE always, NOT_DO never.
 */
public enum NotifyMode {
    AUTO,
    FORCE,
    NOT_DO;

    /** The mode of its name (as written into a Uri); null for an unknown or missing name. */
    public static NotifyMode value(String name) {
        if (name == null) {
            return null;
        }
        for (NotifyMode m : values()) {
            if (m.name().equalsIgnoreCase(name)) {
                return m;
            }
        }
        return null;
    }
}
