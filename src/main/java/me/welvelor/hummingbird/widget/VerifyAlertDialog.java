/*
 * Puts an image-captcha check in front of sending a verification code to a phone number or email
 * address. builder() inflates the views, and show(action, username, verifyType) stores the request
 * data, loads a captcha under a fresh random rid and displays the dialog. The positive button
 * checks the typed answer against that rid through HekrUserAction. When the check passes, its
 * token goes to sendMess(), which requests the code by SMS or email. On success it reports the
 * token to the VerifyCodeSuccess listener and hides the dialog. The activity is held weakly, and
 * each step first checks that it still exists and is not finishing.
 */
package me.welvelor.hummingbird.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.litesuits.common.assist.Toastor;

import java.lang.ref.WeakReference;
import java.util.Random;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.activity.LoginNewActivity;
import me.welvelor.hummingbird.util.HekrCommandUtil;
import me.welvelor.hummingbird.util.SkinHelper;
import me.welvelor.hummingbird.util.Validator;

public class VerifyAlertDialog {


    private static final String TAG = VerifyAlertDialog.class.getSimpleName();
    /**
     * Intent extra key under which registered() passes the username to LoginNewActivity.
     */
    public static final String USER_MESS = "user_mess";
    /**
     * Held weakly so a pending network callback does not keep the activity reachable. Each use
     * re-checks get() and isFinishing().
     */
    private WeakReference<FragmentActivity> context;
    private Dialog dialog;
    private Display display;
    /**
     * Both flags start true, so setLayout() by default shows both buttons and the divider line.
     */
    private boolean showPosBtn = true;
    private boolean showNegBtn = true;


    private Button btn_neg, btn_pos;

    private TextView txt_msg;
    private EditText input;
    /**
     * Holds the rid of the captcha most recently requested. getRandomString() writes it, and
     * verifyImg() sends it with the answer.
     */
    private String str_rid;

    private ImageView verify_code;
    private ImageView img_line;
    /**
     * When true, every failed code request is toasted. When false, one specific error code leads
     * to the already-registered prompt instead.
     */
    private boolean isRegistered = false;

    private HekrUserAction hekrUserAction;

    private String username;

    /**
     * Passed through to both code requests. The value 1 also decides whether the
     * already-registered prompt appears.
     */
    private int verifyType;

    /**
     * Spinner shown while the captcha check and code request run; each way that chain ends
     * dismisses it.
     */
    private Progress customProgress;
    private Toastor toastor;

    public VerifyAlertDialog(FragmentActivity context) {
        this.context = new WeakReference<FragmentActivity>(context);
        WindowManager windowManager = null;
        // If the activity is gone or finishing, display and toastor stay null and builder()
        // creates no views.
        if (this.context != null && this.context.get() != null && !this.context.get().isFinishing()) {
            windowManager = (WindowManager) this.context.get().getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }

        if (this.context != null && this.context.get() != null && !this.context.get().isFinishing()) {
            toastor = new Toastor(this.context.get());
        }
    }

    public VerifyAlertDialog(FragmentActivity context, boolean isRegistered) {
        this.context = new WeakReference<FragmentActivity>(context);
        WindowManager windowManager = null;
        if (this.context != null && this.context.get() != null && !this.context.get().isFinishing()) {
            windowManager = (WindowManager) this.context.get().getSystemService(Context.WINDOW_SERVICE);
        }
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        // This flag is the only thing that differs from the first constructor, and it changes how
        // sendMess() reports a failed code request.
        this.isRegistered = isRegistered;

        if (this.context != null && this.context.get() != null && !this.context.get().isFinishing()) {
            toastor = new Toastor(this.context.get());
        }
    }

    public VerifyAlertDialog builder() {
        // 获取Dialog布局
        if (context != null && context.get() != null && !context.get().isFinishing()) {
            View view = LayoutInflater.from(context.get()).inflate(R.layout.verify_view_alertdialog, null);

            // 获取自定义Dialog布局中的控件
            LinearLayout lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
            TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_msg = (TextView) view.findViewById(R.id.txt_msg);
            btn_neg = (Button) view.findViewById(R.id.btn_neg);
            btn_pos = (Button) view.findViewById(R.id.btn_pos);
            img_line = (ImageView) view.findViewById(R.id.img_line);
            input = (EditText) view.findViewById(R.id.input);
            txt_title.setText(R.string.dialog_title);
            txt_msg.setText(R.string.dialog_mess);
            verify_code = (ImageView) view.findViewById(R.id.verify_code);

            // Tapping the image requests a new captcha, which also clears the input and replaces
            // str_rid.
            verify_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCaptcha();
                }
            });


            // 定义Dialog布局和参数
            dialog = new Dialog(context.get(), R.style.AlertDialogStyle);
            dialog.setContentView(view);

            // 调整dialog背景大小
            if (display != null) {
                Point size = new Point();
                display.getSize(size);
                // The width is 80% of the display width: a display 720 pixels wide gives 576.
                lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (size.x * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
            }


            btn_pos.setText(R.string.dialog_sure);
            SkinHelper.setTextColor(context.get(), btn_pos);

            btn_neg.setText(R.string.dialog_cancel);
            SkinHelper.setTextColor(context.get(), btn_neg);

            // The default cancel only dismisses. setNegativeButton() replaces it with a handler
            // that also checks the activity first.
            btn_neg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        return this;
    }

    public VerifyAlertDialog setCancelable(boolean cancel) {
        if (dialog != null) {
            dialog.setCancelable(cancel);
        }
        return this;
    }


    public VerifyAlertDialog setPositiveButton(final View.OnClickListener listener) {
        if (context != null && context.get() != null && !context.get().isFinishing()) {
            if (btn_pos != null) {
                SkinHelper.setTextColor(context.get(), btn_pos);
                btn_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Emptiness is judged on the trimmed text, so blank input gets a toast and
                        // no request. Other input starts the spinner and the captcha check.
                        if (TextUtils.isEmpty(input.getText().toString().trim())) {
                            if (context != null && context.get() != null && !context.get().isFinishing()) {
                                toastor.showSingletonToast(context.get().getString(R.string.dialog_empetycode));
                            }
                        } else {
                            if (context != null && context.get() != null && !context.get().isFinishing()) {
                                customProgress = Progress.get(context.get(), false, null);
                                customProgress.show();
                                verifyImg();
                            }
                        }
                    }
                });
            }
        }


        return this;
    }

    public VerifyAlertDialog setNegativeButton(final View.OnClickListener listener) {
        if (context != null && context.get() != null && !context.get().isFinishing()) {
            if (btn_neg != null) {
                showNegBtn = true;
                SkinHelper.setTextColor(context.get(), btn_neg);
                btn_neg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }

        return this;
    }

    private void setLayout() {

        // Each combination of the two flags decides which buttons and whether the divider become
        // visible. With neither requested, the positive button falls back to a default label that
        // only dismisses.
        if (!showPosBtn && !showNegBtn) {
            if (btn_pos != null) {
                btn_pos.setText(R.string.positive_button);
                btn_pos.setVisibility(View.VISIBLE);
                btn_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
        }

        if (showPosBtn && showNegBtn) {
            if (btn_pos != null && btn_neg != null && img_line != null) {
                btn_pos.setVisibility(View.VISIBLE);
                btn_neg.setVisibility(View.VISIBLE);
                img_line.setVisibility(View.VISIBLE);
            }
        }

        if (showPosBtn && !showNegBtn) {
            if (btn_pos != null) {
                btn_pos.setVisibility(View.VISIBLE);
            }
        }

        if (!showPosBtn && showNegBtn) {
            if (btn_neg != null) {
                btn_neg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the action, username and verifyType that loadCaptcha(), verifyImg() and sendMess() depend
     * on; call this overload first, since show() alone leaves hekrUserAction null. txt_msg must
     * exist, so builder() must have created the views.
     */
    public void show(HekrUserAction hekrUserAction, String username, int verifyType) {
        this.hekrUserAction = hekrUserAction;
        this.username = username;
        this.verifyType = verifyType;
        // The message follows the form of the username: phone numbers and email addresses each get
        // their own prompt, and anything else keeps the text set in builder().
        if (Validator.isMobile(username)) {
            txt_msg.setText(R.string.dialog_mess);

        } else if (Validator.isEmail(username)) {
            txt_msg.setText(R.string.dialog_mess_email);
        }
        try {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                setLayout();
                // A captcha is loaded before each display, so every showing comes with a new rid.
                loadCaptcha();
                if (dialog != null) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Assumes an earlier show(...) set hekrUserAction; otherwise loadCaptcha() throws and the
     * exception is caught there and printed, leaving no captcha image.
     */
    public void show() {
        try {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                loadCaptcha();
                if (dialog != null) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hide() {
        if (context != null && context.get() != null && !context.get().isFinishing()) {
            if (dialog != null) {
                // hide() keeps the Dialog, so a later show() can display it again with a new
                // captcha. dismiss() below closes it instead.
                dialog.hide();
            }
        }
    }


    // 生成18位的随机字符串作为图形验证码的rid
    private String getRandomString() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each piece is a non-negative int (the mask clears the sign bit) written in base 36,
        // giving 1 to 6 characters of 0-9 and a-z. Pieces are appended until there are at least 18
        // characters; for example, lengths 6, 6, 5 and 6 give 23, which is cut to 18.
        while (sb.length() < 18) {
            sb.append(Integer.toString(random.nextInt() & 0x7fffffff, 36));
        }
        // The rid is kept so that verifyImg() checks the answer against the same captcha that was
        // last displayed; each loadCaptcha() replaces it.
        str_rid = sb.substring(0, 18);
        return str_rid;
    }


    /**
     * Clears the input and loads a fresh captcha. A failed load clears the previous image, whose
     * answer no longer counts.
     */
    private void loadCaptcha() {
        try {
            if (input != null) {
                // Clearing first keeps an answer typed for the old image from being checked
                // against the new rid.
                input.setText("");
            }

            if (context != null && context.get() != null && !context.get().isFinishing()) {
                // getRandomString() replaces str_rid before the request, so from here on only the
                // new image's answer matches.
                hekrUserAction.getImgCaptcha(context.get(), TAG, getRandomString(), new HekrUser.GetImgCaptchaListener() {
                    @Override
                    public void getImgCaptchaSuccess(Bitmap bitmap) {
                        // The bitmap is set only while the activity is alive, since the callback
                        // can arrive after it finished.
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (verify_code != null) {
                                verify_code.setImageBitmap(bitmap);
                            }
                        }

                    }

                    @Override
                    public void getImgCaptchaFail(int errorCode) {
                        if (verify_code != null) {
                            verify_code.setImageDrawable(null);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void verifyImg() {
        try {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                // The untrimmed input is sent, together with the rid of the captcha most recently
                // requested.
                hekrUserAction.checkCaptcha(context.get(), TAG, input.getText().toString(), str_rid, new HekrUser.CheckCaptcha() {
                    @Override
                    public void checkCaptchaSuccess(String token) {
                        Log.i("RegisterFragment", "checkCaptchaSuccess");
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            // The spinner stays up here; sendMess() dismisses it when the code
                            // request ends.
                            sendMess(token);
                        }

                    }

                    @Override
                    public void checkCaptchaFail(int errorCode) {
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            toastor.showSingletonToast(context.get().getString(R.string.dialog_errorcode));

                            if (customProgress != null) {
                                customProgress.dismiss();
                            }
                            // A rejected answer uses up the captcha: a new one is loaded and the
                            // input cleared.
                            loadCaptcha();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure before the request starts would otherwise leave the spinner up, since no
            // callback will arrive to dismiss it.
            e.printStackTrace();
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                if (customProgress != null) {
                    customProgress.dismiss();
                }
            }
        }
    }


    private void sendMess(final String token) {

        // The channel follows the form of the username. A username that is neither a phone number
        // nor an email sends nothing and only dismisses the spinner, in the last branch.
        if (Validator.isMobile(username)) {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                hekrUserAction.getVerifyCode(context.get(), TAG, username, verifyType, token, new HekrUser.GetVerifyCodeListener() {
                    @Override
                    public void getVerifyCodeSuccess() {
                        if (context != null && context.get() != null) {
                            toastor.showSingletonToast(context.get().getString(R.string.success_send));
                        }

                        // The token from the passed captcha check goes to the caller before the
                        // dialog is hidden.
                        if (listener != null) {
                            listener.getToken(token);
                        }
                        hide();

                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (customProgress != null) {
                                customProgress.dismiss();
                            }

                        }
                    }

                    @Override
                    public void getVerifyCodeFail(int errorCode) {
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (customProgress != null) {
                                customProgress.dismiss();
                            }
                        }
                        // With isRegistered false, error 3400008 shows the already-registered
                        // prompt when verifyType is 1 and shows nothing otherwise, while any other
                        // code is toasted through HekrCommandUtil.errorCode2Msg. With isRegistered
                        // true, every code is toasted.
                        if (!isRegistered) {
                            if (errorCode == 3400008) {
                                if (verifyType == 1) {
                                    registered();
                                }
                            } else {
                                toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
                            }
                        } else {
                            toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        }

                    }
                });
            }
        } else if (Validator.isEmail(username)) {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                // Same flow as the SMS branch above, with the code requested by email.
                hekrUserAction.getVerifyCodeByEmail(context.get(), TAG, username, verifyType, token, new HekrUser.GetVerifyCodeListener() {
                    @Override
                    public void getVerifyCodeSuccess() {
                        if (context != null && context.get() != null) {
                            toastor.showSingletonToast(context.get().getString(R.string.success_send));
                        }

                        if (listener != null) {
                            listener.getToken(token);
                        }
                        hide();

                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (customProgress != null) {
                                customProgress.dismiss();
                            }
                        }
                    }

                    @Override
                    public void getVerifyCodeFail(int errorCode) {
                        if (context != null && context.get() != null && !context.get().isFinishing()) {
                            if (customProgress != null) {
                                customProgress.dismiss();
                            }
                        }
                        if (!isRegistered) {
                            if (errorCode == 3400008) {
                                if (verifyType == 1) {
                                    registered();
                                }
                            } else {
                                toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
                            }
                        } else {
                            toastor.showSingletonToast(HekrCommandUtil.errorCode2Msg(errorCode));
                        }

                    }
                });
            }
        } else {
            if (context != null && context.get() != null && !context.get().isFinishing()) {
                if (customProgress != null) {
                    customProgress.dismiss();
                }
            }

        }
    }


    public interface VerifyCodeSuccess {
        void getToken(String token);
    }


    private VerifyCodeSuccess listener;


    /**
     * Optional. When unset, a successful code request still toasts and hides the dialog, but the
     * token is handed to no one.
     */
    public void setVerifyCodeSuccess(VerifyCodeSuccess listener) {
        this.listener = listener;
    }

    private void registered() {
        // Hides the captcha dialog, then asks in a two-button dialog whether to go to login. The
        // positive choice opens LoginNewActivity with the username under USER_MESS, and the
        // negative handler does nothing of its own.
        hide();

        if (context != null && context.get() != null && !context.get().isFinishing()) {
            new TitleDoubleButtonAlertDialog(context.get()).builder()
                    .setTitle(context.get().getString(R.string.registered))
                    .setPositiveButton(context.get().getString(R.string.positive_button), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context.get(), LoginNewActivity.class);
                            intent.putExtra(USER_MESS, username);
                            context.get().startActivity(intent);


                        }
                    }).setNegativeButton(context.get().getString(R.string.negative_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Unlike hide(), this closes the dialog. It is skipped when the activity is gone or finishing.
     */
    public void dismiss() {
        if (context != null && context.get() != null && !context.get().isFinishing()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }
}
