/*
 * Groups integer and string codes by screen in nested classes, so the same number, such as 1 or 2,
 * means different things depending on the group it is read from. The nested classes are inner
 * rather than static. Java permits their static members because each one is a compile-time
 * constant. Reading one, as in SkipConstant.Main.TYPE_LOGOUT, needs no instance.
 */
package me.welvelor.hummingbird.util;

public class SkipConstant {

    public class Main {
        public static final int TYPE_LOGOUT = 1;
        public static final int TYPE_CONFIG_REFRESH = 2;
    }

    public class ResetUsername {
        public static final int TYPE_RESET_USERNAME_BY_PHONE = 1;
        public static final int TYPE_RESET_USERNAME_BY_EMAIL = 2;
    }

    public class ResetPassword {
        public static final int TYPE_RESET_NORMAL = 0;
        public static final int TYPE_RESET_PASSWORD_BY_PHONE = 1;
        public static final int TYPE_RESET_PASSWORD_BY_EMAIL = 2;
    }

    public class OAuthBind {
        public static final int TYPE_BIND_BY_PHONE = 1;
        public static final int TYPE_BIND_BY_EMAIL = 2;
    }

    public class UserLoginType {
        public static final String TYPE_FACEBOOK_LOGIN = "facebookLogin";
        public static final String TYPE_NOT_FACEBOOK_LOGIN = "notFacebookLogin";
    }

    public class DeviceDetail {
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_DEVICE_PAGE = 2;
    }

    public class DeviceWebView {
        public static final int TYPE_NORMAL_MODE = 1;
        public static final int TYPE_DEBUG_MODE = 2;
        public static final int TYPE_PREVIEW_MODE = 3;
    }

}
