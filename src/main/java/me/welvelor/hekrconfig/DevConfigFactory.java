/*
 * Maps a ConfigType to the configuration object for that kind of device, which HekrConfig then
 * hands out. The older IConfig method covers every type. Each newer method builds an object for
 * one type only and returns null for any other.
 */
package me.welvelor.hekrconfig;

import me.welvelor.hekrconfig.common.CommonDeviceConfig;
import me.welvelor.hekrconfig.gateway.GatewayDeviceConfig;
import me.welvelor.hekrconfig.sub.SubDeviceConfig;
import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.http.IHttpClient;

public class DevConfigFactory {

    /**
     * Any type other than COMMON_DEV or GATEWAY_DEV, null included, falls through to the
     * sub-device config, which takes no HTTP client.
     */
    static IConfig createDevConfig(IHttpClient iHttpClient, ConfigType configType) {
        if (configType == ConfigType.COMMON_DEV) {
            return new HekrCommonDevConfig(iHttpClient);
        } else if (configType == ConfigType.GATEWAY_DEV) {
            return new HekrGatewayDevConfig(iHttpClient);
        } else {
            return new HekrGatewaySubDevConfig();
        }
    }

    /**
     * Only COMMON_DEV yields an object, so callers must handle null for every other type.
     */
    static INewConfig createNewDevConfig(ConfigType configType) {
        if (configType == ConfigType.COMMON_DEV) {
            return new CommonDeviceConfig();
        }
        return null;
    }

    static INewSubConfig createNewSubDevConfig(ConfigType configType) {
        if (configType == ConfigType.GATEWAY_SUB_DEV) {
            return new SubDeviceConfig();
        }
        return null;
    }

    static INewGatewayConfig createNewGatewayConfig(IHttpClient iHttpClient, ConfigType configType) {
        if (configType == ConfigType.GATEWAY_DEV) {
            return new GatewayDeviceConfig(iHttpClient);
        }
        return null;
    }
}
