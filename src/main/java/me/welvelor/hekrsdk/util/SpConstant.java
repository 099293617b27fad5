/*
 * Key strings under which the app stores settings in SharedPreferences: login type, push
 * registration ids, site and domain, push switch, temporary account and token, user info, user
 * name and pid.
 */
package me.welvelor.hekrsdk.util;

/**
 * 存储在sp里面的常量文件
 */
public interface SpConstant {


    /**
     * Interface fields are implicitly public static final; changing a value leaves data already
     * stored under the old key unreachable.
     */
    String SP_LOGIN_TYPE = "login_type";



    /**
     * 推送clientID key
     */
    String SP_HEKR_PUSH_CLIENT_ID = "clientid";

    /**
     * 小米推送注册key
     */
    String SP_HEKR_MI_PUSH_CLIENT_ID = "mRegId";

    /**
     * 华为推送注册key
     */
    String SP_HEKR_HUA_WEI_PUSH_CLIENT_ID = "huaWeiToken";

    /***************************** 环境配置 ****************************/
    String SP_WHETHER_IS_TEST_SITE = "debug_site";

    // 环境配置
    String SP_DC = "dc";
    // 环境配置
    String SP_DOMAIN = "domain";

    /****************************** 消息配置 ***************************/
    String SP_WHETHER_ENABLE_PUSH = "push_switch";

    /**
     * 临时帐号信息
     */
    String SP_TEMP_ACCOUNT = "temp_account";

    String SP_TEMP_TOKEN = "temp_bind_token";

    /**
     * user info
     */
    String SP_USER_INFO = "HEKR_USER_INFO";


    String SP_USERNAME = "uname";

    /************************ hekr_pid ************************/
    String SP_HEKR_PID = "SP_HEKR_PID";


}
