/*
 * Stand-in for Crosswalk's XWalkHttpAuthHandler (org.xwalk.core), a web engine that no registry
 * serves: the answer to a page's HTTP authentication request.
 */
package org.xwalk.core;

public interface XWalkHttpAuthHandler {

    /**
     * Only cancel exists here; Crosswalk's handler can also go ahead with a user name and
     * password.
     */
    void cancel();
}
