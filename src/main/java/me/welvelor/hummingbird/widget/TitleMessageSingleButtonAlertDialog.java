package me.welvelor.hummingbird.widget;

import android.content.Context;

/**
 * Dialog with a title, a message and one button (its callers set only the positive one).
 */
public class TitleMessageSingleButtonAlertDialog extends TitleMessageDoubleButtonAlertDialog {

    /**
     * Only a second name for its parent; all behaviour is inherited.
     */
    public TitleMessageSingleButtonAlertDialog(Context context) {
        super(context);
    }
}
