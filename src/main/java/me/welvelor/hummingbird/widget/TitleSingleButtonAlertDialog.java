/*
 * Builds and shows a dialog with a title and one button through a chain of calls: construct it,
 * call builder() to inflate the views and create the Dialog, then chain setTitle, setCancelable
 * and setPositiveButton, and finally call show(). The setters only store text, listeners and the
 * flags showTitle and showPosBtn. At show() time, setLayout() reads those flags and fills in a
 * default title and a button that only dismisses when none was given. Every method after the
 * constructor uses views or the Dialog that builder() creates, so builder() has to run first.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

/**
 * 只有一个按钮的Dialog
 */

public class TitleSingleButtonAlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private Button btn_pos;
    // 默认没有标题
    private boolean showTitle = false;
    /**
     * Set by setPositiveButton(). If it is still false at show() time, setLayout() gives the
     * button a default label and a click that only dismisses.
     */
    private boolean showPosBtn = false;
    /**
     * Stays null if the window service is unavailable, and builder() then leaves the background at
     * its inflated width.
     */
    private Display display;

    public TitleSingleButtonAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
    }

    @SuppressWarnings("deprecation")
    public TitleSingleButtonAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_title_single_button, null);

        // 获取自定义Dialog布局中的控件
        LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        // Title and button start hidden, and setLayout() makes both visible at show() time.
        txt_title.setVisibility(View.GONE);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        btn_pos.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            // The width is 80% of the display width, truncated to int: a display 1080 pixels wide
            // gives 864. The height follows the content.
            lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (size.x * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        return this;
    }

    public TitleSingleButtonAlertDialog setTitle(String message) {
        showTitle = true;
        // An empty or null message switches the title back off, so setLayout() puts the default
        // tip text in its place.
        if (TextUtils.isEmpty(message)) {
            showTitle = false;
        } else {
            txt_title.setText(message);
        }
        return this;
    }

    public TitleSingleButtonAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public TitleSingleButtonAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if (TextUtils.isEmpty(text)) {
            btn_pos.setText(R.string.positive_button);
        } else {
            btn_pos.setText(text);
        }
        SkinHelper.setTextColor(context, btn_pos);
        // The caller's listener runs before the dismiss, so each click both notifies the caller
        // and closes the dialog.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    private void setLayout() {
        if (!showTitle) {
            txt_title.setText(R.string.alert_tip);
            txt_title.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn) {
            btn_pos.setText(R.string.positive_button);
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }

        if (showPosBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        try {
            // The cast requires the Context to be an AppCompatActivity. Any other Context throws
            // ClassCastException, which the catch below prints, and the dialog is not shown. A
            // finishing activity also skips showing.
            if (!((AppCompatActivity) context).isFinishing()) {
                setLayout();
                dialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
