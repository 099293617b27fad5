/*
 * Groups result-code constants by page. DevicePage uses 10003 and 10004 while DeviceDetail uses
 * 10001 and 10002 for the same outcomes, so check a code against its own page's group.
 */
package me.welvelor.hummingbird.util;

public class ResultCode {
    public class DevicePage {
        //设备页返回码--->删除
        public static final int RESPONSE_DELETE_DEVICE = 10003;
        /**
         * Signals that the device was renamed or its Wi-Fi changed.
         */
        public static final int RESPONSE_RENAME_DEVICE_OR_CHANGE_WIFI = 10004;
    }

    public class DeviceDetail {
        //设备详情页返回码--->删除
        public static final int RESPONSE_DELETE_DEVICE = 10001;
        //设备详情页返回码--->重命名-->更换wifi
        public static final int RESPONSE_RENAME_DEVICE_OR_CHANGE_WIFI = 10002;
    }
}
