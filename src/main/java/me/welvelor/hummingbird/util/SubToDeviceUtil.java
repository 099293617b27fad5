/*
 * Builds a DeviceBean for a gateway's sub-device. It starts from the sub-device bean and copies
 * the sub-device's type, folder, names, logo, public key and page fields onto it.
 */
package me.welvelor.hummingbird.util;

import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.GateWaySubDeviceBean;

public class SubToDeviceUtil {

    public static DeviceBean subToDeviceBean(DeviceBean gwDevice, GateWaySubDeviceBean gwSubDevice) {
        DeviceBean deviceBean = new DeviceBean(gwSubDevice);
        deviceBean.setDevType(gwSubDevice.getDevType());
        // A sub-device counts as online only when both its gateway and the sub-device itself are
        // online; an offline gateway forces false.
        if (!gwDevice.isOnline()) {
            deviceBean.setOnline(false);
        } else {
            deviceBean.setOnline(gwSubDevice.isOnline());
        }
        // Owner and dcInfo come from the gateway, and the control key is the sub-device's parent
        // control key, so these three fields describe the gateway rather than the sub-device.
        deviceBean.setOwnerUid(gwDevice.getOwnerUid());
        deviceBean.setFolderId(gwSubDevice.getFolderId());
        deviceBean.setName(gwSubDevice.getDevName());
        deviceBean.setCategoryName(gwSubDevice.getCategoryName());
        deviceBean.setProductName(gwSubDevice.getProductName());
        deviceBean.setLogo(gwSubDevice.getLogo());
        deviceBean.setCtrlKey(gwSubDevice.getParentCtrlKey());
        deviceBean.setProductPublicKey(gwSubDevice.getProductPublicKey());
        deviceBean.setAndroidH5Page(gwSubDevice.getAndroidH5Page());
        deviceBean.setAndroidPageZipURL(gwSubDevice.getAndroidPageZipURL());
        deviceBean.setDcInfo(gwDevice.getDcInfo());
        return deviceBean;
    }
}
