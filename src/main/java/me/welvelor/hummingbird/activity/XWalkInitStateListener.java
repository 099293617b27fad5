/*
 * Receives Crosswalk initialisation callbacks for the main activity. All four callbacks have empty
 * bodies, so no initialisation stage triggers any action here.
 */
package me.welvelor.hummingbird.activity;

import org.xwalk.core.XWalkInitializer;

class XWalkInitStateListener implements XWalkInitializer.XWalkInitListener {
    final MainActivity mainActivity;

    XWalkInitStateListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onXWalkInitCancelled() {

    }

    @Override
    public void onXWalkInitFailed() {
    }

    @Override
    public void onXWalkInitCompleted() {
    }

    @Override
    public void onXWalkInitStarted() {
    }
}
