package cn.sybedor.android.util;

/**
 * Checks an e-mail address given in a form.
 */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /** Whether the text is a well-formed e-mail address. */
    public static boolean isValid(String email) {
        return AccountValidator.isEmail(email);
    }
}
