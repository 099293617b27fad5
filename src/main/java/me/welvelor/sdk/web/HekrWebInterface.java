package me.welvelor.sdk.web;

import android.content.Context;

/**
 * The screen that hosts a device page.
 */
public interface HekrWebInterface {
    Context getContext();

    /** The page asks to be closed. */
    void onFinish();
}
