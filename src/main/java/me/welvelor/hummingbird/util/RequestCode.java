/*
 * Groups request-code constants by page in inner classes, for example
 * RequestCode.DevicePage.REQUEST_DEVICE_PAGE, with values counting up from 10001.
 */
package me.welvelor.hummingbird.util;

public class RequestCode {
    public class DevicePage {
        //设备页
        public static final int REQUEST_DEVICE_PAGE = 10001;
    }

    public class DeviceDetail {
        //设备详情页
        public static final int REQUEST_DETAIL_PAGE = 10002;
        //设备固件页
        public static final int REQUEST_DETAIL_FIRMWARE = 10003;
    }
}
