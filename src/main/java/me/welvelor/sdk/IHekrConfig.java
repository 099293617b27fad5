package me.welvelor.sdk;

import me.welvelor.sdk.http.IHttpClient;

/**
 * The device set-up library: hands out set-up runs of each kind.
 */
public interface IHekrConfig {
    /** The HTTP client that set-up runs reach the cloud with. */
    void setHttp(IHttpClient httpClient);

    /**
     * A set-up run of the first form, for the given kind.
     */
    IConfig getConfig(ConfigType configType);

    /**
     * The per-device runs: a Wi-Fi device here, a sub-device or gateway below.
     */
    INewConfig getNewConfig(ConfigType configType);

    INewSubConfig getNewSubConfig(ConfigType configType);

    INewGatewayConfig getNewGatewayConfig(ConfigType configType);
}
