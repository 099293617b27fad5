/*
 * Stand-in for Crosswalk's ClientCertRequest (org.xwalk.core), a web engine that no registry
 * serves: the answer to a server's request for a client certificate.
 */
package org.xwalk.core;

public interface ClientCertRequest {

    /**
     * Only cancel exists here; Crosswalk's request can also go ahead with a certificate or be
     * ignored.
     */
    void cancel();
}
