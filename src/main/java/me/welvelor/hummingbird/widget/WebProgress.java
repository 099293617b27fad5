/*
 * Shows a centered dialog around a circular progress bar, with both gradient colors set to the
 * current skin text color. The constructors inflate and style everything up front. Callers show
 * the dialog and then send values through setProgress. The back key cancels the dialog, but a
 * touch outside it does not. setCancelCallback only forwards to the dialog's cancel listener.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;

import com.dinuscxj.progressbar.CircleProgressBar;

import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.util.SkinHelper;

public class WebProgress extends Dialog {

    private CircleProgressBar progress;

    public WebProgress(Context context) {
        this(context, R.style.Custom_Progress);
    }

    public WebProgress(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        setTitle("");
        setContentView(R.layout.layout_web_dialog);
        progress = (CircleProgressBar) findViewById(R.id.web_progress);
        progress.setProgressStartColor(ContextCompat.getColor(context, SkinHelper.getTextColor()));
        progress.setProgressEndColor(ContextCompat.getColor(context, SkinHelper.getTextColor()));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        if (null != getWindow()) {
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }

    public void setCancelCallback(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }
    /**
     * Values sent while the dialog is hidden are dropped, not stored for the next show.
     */
    public void setProgress(int p) {
        if (isShowing()) {
            progress.setProgress(p);
        }
    }
}
