package me.welvelor.hummingbird.util;

/**
 * Checks of what the user types as an account or a password.
 */
public class Validator {

    private Validator() {
    }

    /**
     * A mobile number: 11 digits beginning with 1, e.g. 13800000001.
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string, so a space or a twelfth digit fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * An e-mail address: name@domain.tld.
     */
    public static boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * A password the cloud takes: 6 to 20 characters, no spaces.
     */
    public static boolean isPwdNumber(String password) {
        // Limits are inclusive, and tabs and newlines fail as spaces do.
        return password != null && password.matches("\\S{6,20}");
    }
}
