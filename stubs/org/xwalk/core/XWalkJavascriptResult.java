/*
 * Stand-in for Crosswalk's XWalkJavascriptResult (org.xwalk.core), a web engine that no registry
 * serves: the answer to a page's JavaScript dialog.
 */
package org.xwalk.core;

public interface XWalkJavascriptResult {

    /**
     * Only cancel exists here; Crosswalk's result can also confirm the dialog.
     */
    void cancel();
}
