/*
 * Stand-in for Crosswalk's XWalkWebResourceRequest (org.xwalk.core), a web engine that no registry
 * serves: one resource the page asks for.
 */
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {

    /**
     * Only the URL here; Crosswalk's request also gives the method, the headers and whether it is
     * for the main frame.
     */
    Uri getUrl();
}
