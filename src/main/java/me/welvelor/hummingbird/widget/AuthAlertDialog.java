/*
 * builder inflates dialog_auth_alert and keeps its views in fields that each setter fills and show
 * then displays. A button whose setter was never called has no click action. Because the dialog
 * cannot be cancelled, it stays open until a button with a listener is tapped.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

/**
 * Builder-style dialog asking the user to answer an authorization request: who asks (name and
 * picture), for what, and the two answers; builder() must be called before any setter. Either
 * button closes the dialog after its listener has run.
 */
public class AuthAlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private CircleImageView img_user_logo;
    private Button btn_neg;
    private Button btn_pos;

    public AuthAlertDialog(Context context) {
        this.context = context;
    }

    public AuthAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_auth_alert, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        img_user_logo = (CircleImageView) view.findViewById(R.id.img_user_logo);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        // Only the positive button takes the skin's text colour; the negative one keeps the
        // layout's.
        SkinHelper.setTextColor(context, btn_pos);
        dialog = new Dialog(context, R.style.MainDialog);
        dialog.setContentView(view);
        // Neither the back key nor a touch outside closes it; only a button tap does.
        dialog.setCancelable(false);
        return this;
    }

    public AuthAlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AuthAlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    /**
     * The asking user's picture, by its address.
     */
    public AuthAlertDialog setUserLogo(String url) {
        // The image loads asynchronously through the shared ImageLoader instance.
        ImageLoader.getInstance().displayImage(url, img_user_logo);
        return this;
    }

    public AuthAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public AuthAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * Replaces any earlier click listener, so calling a setter twice keeps only the last one;
     * listener is called on every tap, so it must not be null.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, so the dialog is still showing while it
                // runs.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
