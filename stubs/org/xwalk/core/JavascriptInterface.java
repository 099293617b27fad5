/*
 * Stand-in for Crosswalk's @JavascriptInterface (org.xwalk.core), a web engine that no registry
 * serves. The stand-in XWalkView runs on Android's WebView, which looks for
 * android.webkit.JavascriptInterface, so this marker only has to exist.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
