package cn.sybedor.android.util;

import java.util.regex.Pattern;

/**
 * Tells the forms of account names apart: e-mail addresses and mobile phone numbers.
 */
public final class AccountValidator {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
    /** A mainland mobile number: 11 digits starting with 1, optionally after +86 or 86. */
    private static final Pattern PHONE = Pattern.compile("^(\\+?86)?1[3-9]\\d{9}$");

    private AccountValidator() {
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isEmailFormat(String text) {
        return isEmail(text);
    }

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    public static boolean isPhoneFormat(String text) {
        return isPhoneNumber(text);
    }
}
