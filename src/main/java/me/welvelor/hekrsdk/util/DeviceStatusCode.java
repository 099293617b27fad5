package me.welvelor.hekrsdk.util;

/**
 * 设备相关错误码
 */
public class DeviceStatusCode {

    /**SDK配网失败*/
    int ERROR_CODE_4000000 = 4000000;
    /** 连接空串 */
    int ERROR_CODE_4000001 = 4000001;
    /** SSID为空或者非法 */
    int ERROR_CODE_4000002 = 4000002;
    /** SSID密码为空 */
    int ERROR_CODE_4000003 = 4000003;
    /** SSID密码非法 */
    int ERROR_CODE_4000004 = 4000004;
    /** 扫描到2.4G SSID失败 */
    int ERROR_CODE_4000005 = 4000005;
    /** 扫描到2.4G SSID空 */
    int ERROR_CODE_4000006 = 4000006;
    /** 设备json响应错误 */
    int ERROR_CODE_4000007 = 4000007;
    /** 传入的SSID未找到响应 */
    int ERROR_CODE_4000008 = 4000008;
    /** 传入的SSID为空 */
    int ERROR_CODE_4000009 = 4000009;
    /**
     * 云端转发配网失败
     */
    /** 转发connectionString非空、非法UUID字符串 */
    int ERROR_CODE_9400000 = 9400000;
    /** 转发SSID为空 */
    int ERROR_CODE_9400001 = 9400001;
    /** 转发SSID密码为空 */
    int ERROR_CODE_9400002 = 9400002;
    /** 转发SSID密码非法字符 */
    int ERROR_CODE_9400003 = 9400003;
    /** 转发无返回，连接空 */
    int ERROR_CODE_9400004 = 9400004;
    /** 转发未找到设备 */
    int ERROR_CODE_9400005 = 9400005;
    /**
     * 平台服务出错
     */
    /** 个推tag打不上 */
    int ERROR_CODE_9500000 = 9500000;
    /** 个推tag红色告警 */
    int ERROR_CODE_9500001 = 9500001;
    /**
     * 告警
     */
    /** 后台响应超时  */
    int ERROR_CODE_9600000 = 9600000;
    /**
     * UAA服务器相关（登陆、注册、修改用户名、修改密码、三方登陆等）
     */
    /** 邮箱为空（客户端本地检测） */
    int ERROR_CODE_1400000 = 1400000;
    /** 邮箱不合法（客户端本地检测） */
    int ERROR_CODE_1400001 = 1400001;
    /** 三方登录异常 */
    int ERROR_CODE_1400008 = 1400008;
    /** 用户使用密码登陆时，密码为空（客户端本地检测） */
    int ERROR_CODE_1400013 = 1400013;
    /** 用户使用密码登陆时，密码错误 */
    int ERROR_CODE_1400015 = 1400015;
    /** 密码需6-20位且有密码复杂度提示（需有明显提示） */
    int ERROR_CODE_1400017 = 1400017;
    /** 用户id不存在（就是用户在app上操作，需用户重新登陆） */
    int ERROR_CODE_1400024 = 1400024;
    /** 邮箱为空 */
    int ERROR_CODE_1400027 = 1400027;
    /** 邮箱不合法 */
    int ERROR_CODE_1400028 = 1400028;
    /** 邮箱已存在 */
    int ERROR_CODE_1400029 = 1400029;
    /** 该邮箱未注册 */
    int ERROR_CODE_1400030 = 1400030;
    /** 新密码不合法 */
    int ERROR_CODE_1400031 = 1400031;
    /**
     * 网络部分
     */
    /** 网络未连接或者网络告警 */
    int ERROR_CODE_1500000 = 1500000;
    /** 网络未使用WiFi */
    int ERROR_CODE_1500001 = 1500001;
}
