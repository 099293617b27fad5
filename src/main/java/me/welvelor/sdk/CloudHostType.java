package me.welvelor.sdk;

/**
 * The cloud nodes an app keeps its long connection with; toString gives the host name.
 */
public enum CloudHostType {
    /**
     * HekrClient uses the test host while HekrSDK.isTestSite() is true, and this one otherwise.
     */
    HOST_DEFAULT("asia.app.hekr.me"),
    HOST_TEST_DEFAULT("test-asia-dev.hekr.me");

    private final String host;

    CloudHostType(String host) {
        this.host = host;
    }

    @Override
    public String toString() {
        return host;
    }
}
