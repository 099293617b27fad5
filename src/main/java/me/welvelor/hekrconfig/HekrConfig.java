/*
 * Implements the SDK's config entry point by storing an HTTP client and delegating each request to
 * DevConfigFactory. The client is passed on only to the configs that send requests.
 */
package me.welvelor.hekrconfig;

import me.welvelor.sdk.ConfigType;
import me.welvelor.sdk.IConfig;
import me.welvelor.sdk.IHekrConfig;
import me.welvelor.sdk.INewConfig;
import me.welvelor.sdk.INewGatewayConfig;
import me.welvelor.sdk.INewSubConfig;
import me.welvelor.sdk.http.IHttpClient;

public class HekrConfig implements IHekrConfig {

    private static final String TAG = HekrConfig.class.getSimpleName();

    private IHttpClient mHttpClient;

    /**
     * Call this before getConfig or getNewGatewayConfig; until then they pass a null client to the
     * objects they build.
     */
    @Override
    public void setHttp(IHttpClient iHttpClient) {
        this.mHttpClient = iHttpClient;
    }

    @Override
    public IConfig getConfig(ConfigType configType) {
        return DevConfigFactory.createDevConfig(mHttpClient, configType);
    }

    @Override
    public INewConfig getNewConfig(ConfigType configType) {
        // Returns null unless the type is COMMON_DEV.
        return DevConfigFactory.createNewDevConfig(configType);
    }

    @Override
    public INewSubConfig getNewSubConfig(ConfigType configType) {
        return DevConfigFactory.createNewSubDevConfig(configType);
    }

    @Override
    public INewGatewayConfig getNewGatewayConfig(ConfigType configType) {
        return DevConfigFactory.createNewGatewayConfig(mHttpClient, configType);
    }
}
