package me.welvelor.hekrsdk.bean;

/**
 * Values the push services hand the app at run time: the client id of each push channel.
 */
public class Global {
    /**
     * Static and shared by the whole app. Each stays null until its push channel hands over a
     * value.
     */
    public static String clientId;
    public static String mRegId;
    public static String huaWeiToken;
}
