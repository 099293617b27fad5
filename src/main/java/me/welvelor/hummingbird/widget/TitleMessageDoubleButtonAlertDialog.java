/*
 * Chainable wrapper around a plain Dialog inflated from dialog_title_message. builder() must run
 * first: it fills every widget field and creates the Dialog, and all setters, show and dismiss use
 * those fields. Setting a button makes it visible and wraps its listener so that the dialog closes
 * afterwards. show decides the divider's visibility from which buttons are visible at that moment.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

/**
 * Dialog with a title, a message and up to two buttons; builder() comes before the setters. A
 * button dismisses the dialog after its listener ran.
 */
public class TitleMessageDoubleButtonAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_pos;
    private Button btn_neg;
    private View img_line;

    public TitleMessageDoubleButtonAlertDialog(Context context) {
        this.context = context;
    }

    public TitleMessageDoubleButtonAlertDialog builder() {
        // The view is inflated with no parent; setContentView below attaches it to the dialog.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_title_message, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        img_line = view.findViewById(R.id.img_line);
        // Default title, kept until setTitle gives a non-empty one.
        txt_title.setText(R.string.alert_tip);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    public TitleMessageDoubleButtonAlertDialog setTitle(String title) {
        // A null or empty title falls back to the default. For example, setTitle("") leaves
        // alert_tip in place.
        txt_title.setText(TextUtils.isEmpty(title) ? context.getString(R.string.alert_tip) : title);
        return this;
    }

    public TitleMessageDoubleButtonAlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    public TitleMessageDoubleButtonAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return button(btn_pos, text, R.string.positive_button, listener);
    }

    public TitleMessageDoubleButtonAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return button(btn_neg, text, R.string.negative_button, listener);
    }

    /**
     * Shared by both button setters. A null or empty text gives the defaultText string. The
     * listener must not be null, because the click handler calls it without a check.
     */
    private TitleMessageDoubleButtonAlertDialog button(Button button, String text, int defaultText, final View.OnClickListener listener) {
        button.setText(TextUtils.isEmpty(text) ? context.getString(defaultText) : text);
        SkinHelper.setTextColor(context, button);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                // Dismissing after the listener means the listener still runs while the dialog is
                // open.
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Shows the dialog unless its activity is finishing.
     */
    public void show() {
        // The divider shows only when both buttons were set. With one button it is GONE.
        img_line.setVisibility(btn_pos.getVisibility() == View.VISIBLE && btn_neg.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        // The context must be an AppCompatActivity because of this cast. The dialog is not shown
        // for a finishing activity, whose window can no longer host it.
        if (!((AppCompatActivity) context).isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
