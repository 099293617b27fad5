package me.welvelor.hummingbird.event;

import android.content.Intent;

/**
 * Asks the screen on top to start an intent that a push message made (the type says which kind
 * of message it came from).
 */
public class IntentEvent {
    private final int type;
    private final Intent intent;

    /**
     * The intent is held as given, and the screen that handles the event starts it.
     */
    public IntentEvent(int type, Intent intent) {
        this.type = type;
        this.intent = intent;
    }

    public int getType() {
        return type;
    }

    public Intent getIntent() {
        return intent;
    }
}
