/*
 * Stand-in for LiteSuits common's Toastor (com.litesuits.common.assist), which no registry serves:
 * shows real Toasts; the "single" toasts reuse one Toast per Toastor, so a new text replaces the
 * one on screen instead of queueing behind it.
 */
package com.litesuits.common.assist;

import android.content.Context;
import android.widget.Toast;

public class Toastor {
    private final Context context;
    private Toast singleton;

    public Toastor(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared toast showing the text, for the caller to show.
     */
    public Toast getSingletonToast(String text) {
        if (singleton == null) {
            singleton = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            singleton.setText(text);
            singleton.setDuration(Toast.LENGTH_SHORT);
        }
        return singleton;
    }

    public void showSingletonToast(String text) {
        getSingletonToast(text).show();
    }

    public void showSingleLongToast(String text) {
        Toast toast = getSingletonToast(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public void showLongToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
