package me.welvelor.sdk;

/**
 * The cloud domains; toString gives the domain name that device pages are told.
 */
public enum CloudDomainType {
    /**
     * The only domain; toString gives the bare name, without a scheme.
     */
    DOMAIN_DEFAULT("hekr.me");

    private final String domain;

    CloudDomainType(String domain) {
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain;
    }
}
