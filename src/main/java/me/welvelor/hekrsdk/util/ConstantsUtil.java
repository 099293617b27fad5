/*
 * Holds shared constants for the SDK: error message strings, push channel codes, a broadcast
 * action, numeric error codes, and request paths grouped under UrlUtil. Most UrlUtil paths are
 * relative fragments that get appended to one of the base service URLs. Several fragments end in
 * "=" or "?type=", so the caller appends the value directly. The base URLs and the update and
 * websocket URLs are non-final static fields that setDomain overwrites. Code should therefore read
 * them after the environment is chosen, because a copy taken earlier keeps the old address.
 */
package me.welvelor.hekrsdk.util;

import android.text.TextUtils;

import me.welvelor.sdk.Constants;

public class ConstantsUtil {
    private final static String TAG = "ConstantsUtil";

    public static final String HEKR_SDK_ERROR = "HEKR_SDK_ERROR";
    public static final String NETWORK_ERROR = "Network is not available";
    public static final String TOKEN_OUT_ERROR = "Token expired, please re login";
    public static final String UNKNOWN_ERROR = "UNKNOWN_ERROR";

    /**
     * Final fields here are fixed path fragments. The non-final fields are shared mutable state
     * that setDomain rewrites without any locking.
     */
    public static class UrlUtil {
        /**
         * 配置域名
         */
        public static final String BASE_ASIA_DOMAIN = "welvelor.me";
        /**
         * The regional domains come in pairs: a plain domain for HTTP services and a hub-prefixed
         * host for the TCP connection of the same region.
         */
        public static final String BASE_AMERICA_DOMAIN = "hekrus.me";
        public static final String BASE_EUROPE_DOMAIN = "hekreu.me";
        public static final String BASE_TCP_ASIA_DOMAIN = "hub.hekr.me";
        public static final String BASE_TCP_AMERICA_DOMAIN = "hub.hekrus.me";
        public static final String BASE_TCP_EUROPE_DOMAIN = "hub.hekreu.me";

        /**
         * Ends with "token=", so the token string is concatenated straight onto the end.
         */
        public static final String OAUTH_URL = "https://www.welvelor.me?action=rauth&token=";

        /**
         * APP在线升级接口地址
         */
        public static String APP_UPDATE_URL = "https://hekr-files.oss-cn-shanghai.aliyuncs.com/android/appwisenupdateinfo.json";

        /**
         * APP通过长连接连上云协议
         */
        public static String APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://asia.app.hekr.me:86";
        public static final String BASE_CONFIG_HELP_URL = "https://hekr.daikeapp.com/kb/articles/1672";
        public static final String BASE_CONFIG_HELP_URL_EN = "https://hekr.daikeapp.com/kb/articles/1688";
        /**
         * Each base URL goes through Constants.cloud with a service key and a default. The
         * starting value is therefore fixed once, when the class is loaded.
         */
        public static String BASE_CONSOLE_URL = Constants.cloud("console", "https://console-openapi.hekr.me/");
        public static String BASE_UAA_URL = Constants.cloud("uaa", "https://uaa-openapi.hekr.me/");
        public static String BASE_USER_URL = Constants.cloud("user", "https://user-openapi.hekr.me/");
        /**
         * Has two %s placeholders for String.format: first a prefix placed before "user-openapi.",
         * then the domain. The result ends with a trailing slash like the other base URLs.
         */
        public static String BASE_USER_URL_REPLACE = "https://%suser-openapi.%s/";

        /**
         * 注册及重置密码接口，type参数需拼接在后面
         */
        public static final String UAA_REGISTER_URL = "register?type=";

        /**
         * Like the register path, the type value must be appended after "type=".
         */
        public static final String UAA_RESET_PWD_URL = "resetPassword?type=";

        /**
         * 获取验证码的接口，和校验验证码的接口
         */
        public static final String UAA_GET_CODE_URL = "sms/getVerifyCode";

        public static final String UAA_GET_CODE_URL_BY_EMAIL = "email/getVerifyCode";

        /**
         * Only the phone number parameter is started here; any further query parameters must be
         * appended by the caller with "&".
         */
        public static final String UAA_CHECK_CODE_URL = "sms/checkVerifyCode?phoneNumber=";

        public static final String UAA_CHECK_CODE_URL_BY_EMAIL = "email/checkVerifyCode?email=";

        /**
         * 修改密码、手机号、邮箱及账号升级
         */

        public static final String UAA_CHANGE_PWD_URL = "changePassword";

        public static final String UAA_CHANGE_PHONE_URL = "changePhoneNumber";

        public static final String UAA_CHANGE_EMAIL_URL = "changeEmail";

        public static final String ACCOUNT_UPGRADE = "accountUpgrade";

        /**
         * The same upgrade endpoint as ACCOUNT_UPGRADE, with the type query already fixed to
         * email.
         */
        public static final String ACCOUNT_UPGRADE_EMAIL = "accountUpgrade?type=email";

        public static final String SEND_EMAIL = "accountUpgradeByEmail";

        public static final String UAA_GROUP = "group";

        /**
         * 公共接口
         */
        public static final String CHECK_FW_UPDATE = "external/device/fw/ota/check";

        public static final String DEFAULT_STATIC = "external/device/default/static";

        public static final String UAA_WEATHER = "external/now?location=";

        public static final String CREATE_RULE = "rule/schedulerTask";

        /**
         * 设备绑定接口
         */
        public static final String GET_PIN_CODE = "getPINCode?ssid=";

        public static final String GET_NEW_DEVICE = "getNewDeviceList?pinCode=";

        /**
         * 设备绑定状态
         */
        public static final String DEVICE_BIND_STATUS = "deviceBindStatus";

        public static final String BIND_DEVICE = "device";

        public static final String QUICK_CONFIG_LIST = "device/quickBindBySsid";

        public static final String FOLDER = "folder";

        /**
         * 用户资料与文件
         */
        public static final String PROFILE = "user/profile";
        public static final String USER_FILE = "user/file";

        /**
         * 设备参数
         */
        public static final String DEV_TID = "devTid=";
        public static final String CTRL_KEY = "ctrlKey=";

        /**
         * 推送业务相关（绑定)
         */
        public static final String PUSH_TAG_BIND = "user/pushTagBind";
        public static final String UNPUSH_ALIAS_BIND = "user/unbindPushAlias";

        public static final String MESSAGE_RECORD = "api/v1/app/push/history";

        public static final String ADVERTISING = "/api/v1/app/advertising";

        /**
         * 设备反向授权
         */
        public static final String AUTHORIZATION_REVERSE_DEV_TID = "authorization/reverse?devTid=";
        /**
         * REVERSE_TEMPLATE_ID opens the query with "?" and REVERSE_REGISTER_ID continues it with
         * "&". They must be appended in that order to a path that has no query yet.
         */
        public static final String REVERSE_TEMPLATE_ID = "?reverseTemplateId=";
        public static final String REVERSE_REGISTER_ID = "&reverseRegisterId=";
        public static final String AUTHORIZATION_REVERSE_AUTH_URL = "authorization/reverse/authUrl";
        public static final String AUTHORIZATION_REVERSE_REGISTER = "authorization/reverse/register";
        public static final String AUTHORIZATION_VIRTUAL_REVERSE_REGISTER = "authorization/reverse/register/virtual";


    }

    /**
     * Two independent code sets: channel ids 0 to 2, and message-source ids 0 to 3. The numbers
     * overlap between the sets, so which set a value belongs to must come from context.
     */
    public static class PushCodeUtil {
        public static final int GEITUI_PUSH_CHANNEL = 0;
        public static final int MI_PUSH_CHANNEL = 1;
        public static final int HUAWEI_PUSH_CHANNEL = 2;


        public static final int GETUI_MESSAGE_IN_COMMON_PHONE = 0;
        public static final int XIAOMI_MESSAGE_IN_XIAOMI_PHONE = 1;
        public static final int HUAWEI_MESSAGE_IN_HUAWEI_PHONE = 2;
        public static final int GETUI_MESSAGE_IN_HUAWEI_OR_XIAOMI_PHONE = 3;
    }

    public static class ActionStrUtil {
        /**
         * 推送数据返回的action
         */
        public static final String ACTION_PUSH_DATA_RECEIVE = "me.welvelor.push.action";
    }
    /**
     * Mixed ranges: small positive codes, 500 matching the HTTP server-error status, and a
     * negative value for network timeout.
     */
    public static class ErrorCode{
        public static final int TOKEN_TIME_OUT = 1;
        public static final int UNKNOWN_ERROR = 2;
        public static final int SERVER_ERROR = 500;
        public static final int NETWORK_TIME_OUT = -2;
    }

    /**
     * 切换测试环境或线上环境 (the system property hekr.cloud, where set, points every address at that
     * server, see {@link Constants#cloud})
     * @param isTest 是否为测试环境
     * @param domain 线上环境的域名
     */
    public static void setDomain(boolean isTest,String domain){
        // The test branch ignores the domain argument and uses fixed test hosts. The local
        // testDomain is used only in the log line.
        if(isTest){
            String testDomain = "test-xxx.hekr.me";
            Log.i(TAG, TextUtils.concat("Test environment ",
                    ", domain: ",testDomain).toString());
            UrlUtil.BASE_UAA_URL = Constants.cloud("uaa", "http://test-uaa-openapi.hekr.me/");
            UrlUtil.BASE_USER_URL = Constants.cloud("user", "http://test-user-openapi.hekr.me/");
            UrlUtil.BASE_CONSOLE_URL = Constants.cloud("console", "http://test-console-openapi.hekr.me/");
            UrlUtil.APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://test-asia-dev.hekr.me:86";
            UrlUtil.APP_UPDATE_URL = "https://hekr-files.oss-cn-shanghai.aliyuncs.com/android/appwisenupdateinfodebug.json";
        }else{
            Log.i(TAG, TextUtils.concat("Online environment ",
                    ", domain: ", domain).toString());
            String uaaUrl = TextUtils.concat("https://uaa-openapi.", domain, "/").toString();
            String userUrl = TextUtils.concat("https://user-openapi.", domain, "/").toString();
            String consoleUrl = TextUtils.concat("https://console-openapi.", domain, "/").toString();

            // The built URLs still pass through Constants.cloud, so its override takes precedence
            // even over the domain argument.
            UrlUtil.BASE_UAA_URL = Constants.cloud("uaa", uaaUrl);
            UrlUtil.BASE_USER_URL = Constants.cloud("user", userUrl);
            UrlUtil.BASE_CONSOLE_URL = Constants.cloud("console", consoleUrl);
            // The websocket and update URLs do not depend on domain. Resetting them here restores
            // the online values after an earlier switch to test.
            UrlUtil.APP_WEBSOCKET_CONNECT_CLOUD_URL = "ws://asia.app.hekr.me:86";
            UrlUtil.APP_UPDATE_URL = "https://hekr-files.oss-cn-shanghai.aliyuncs.com/android/appwisenupdateinfo.json";
        }
    }
}
