package me.welvelor.hummingbird.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import com.litesuits.common.assist.Toastor;
import com.umeng.analytics.MobclickAgent;

import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hummingbird.widget.Progress;

/**
 * BaseActivity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private Progress mProgress;
    private Toastor mToastor;

    /**
     * 设置布局
     *
     * @return int( 布局id )
     */
    public abstract int bindLayout();

    /**
     * The order is fixed: layout first so initView can find views, and progress/toast helpers
     * before any subclass hook that may use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bindLayout());
        mProgress = Progress.get(this, true, false, null);
        mToastor = new Toastor(this);
        // Receives the saved bundle, which is null on a fresh start and non-null after recreation.
        initParams(getIntent(), savedInstanceState);
        initView();
        setListeners();
        initData();
    }

    /**
     * 保存bundle中的参数
     *
     * @param intent                intent参数
     * @param savedInstanceState 获取bundle保存的参数
     */
    public abstract void initParams(Intent intent, Bundle savedInstanceState);

    /**
     * 初始化view
     */
    public abstract void initView();

    /**
     * 设置监听
     */
    public abstract void setListeners();

    /**
     * 初始化数据
     */
    public abstract void initData();

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume for page-time statistics; subclasses overriding these must call
        // super.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Queued SDK requests tied to this activity or to TAG are cancelled so their callbacks
        // don't reach a destroyed activity.
        super.onDestroy();
        // Leak watching runs only in debug mode; elsewhere the watcher is the disabled one.
        if (MyApplication.isDebug()) {
            MyApplication.getRefWatcher(this).watch(this);
        }
        HekrUserAction.getInstance(this).cancelRequestByContext(this);
        // TAG is "BaseActivity" for every subclass, so this cancels requests tagged with that
        // shared name, not with the subclass name.
        HekrUserAction.getInstance(this).cancelRequestByTag(TAG);
    }

    /**
     * 显示加载dialog
     */
    public void showProgress() {
        try {
            // Showing a dialog on a finishing activity can throw a window error; the check and the
            // catch both guard that.
            if (mProgress != null && !isFinishing()) {
                // Dismiss before show so a repeat call restarts the same dialog instead of
                // stacking.
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                mProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载dialog
     *
     * @param cancelable            whether this dialog is cancelable.
     * @param canceledOnTouchOutside whether this dialog is canceled when touched outside the window's
     *                              bounds. If setting to true, the dialog is set to be cancelable if not
     *                              already set.
     */
    public void showProgress(boolean cancelable, boolean canceledOnTouchOutside) {
        try {
            if (mProgress != null && !isFinishing()) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // These settings persist on the shared dialog, so a later plain showProgress()
                // inherits them.
                mProgress.setCancelable(cancelable);
                mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
                mProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismiss加载dialog
     */
    public void dismissProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示加载dialog
     *
     * @param cancelable            whether this dialog is cancelable.
     * @param canceledOnTouchOutside whether this dialog is canceled when touched outside the window's
     *                              bounds. If setting to true, the dialog is set to be cancelable if not
     *                              already set.
     * @param listener              Sets a listener to be invoked when the dialog is canceled.
     */
    public void showProgress(boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener listener) {
        try {
            if (mProgress != null && !isFinishing()) {
                if (mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                mProgress.setCancelable(cancelable);
                mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
                // The listener also persists, so later shows keep calling it on cancel until it is
                // replaced.
                mProgress.setOnCancelListener(listener);
                mProgress.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast
     *
     * @param message 显示的message
     */
    public void showToast(String message) {
        // The singleton toast replaces any toast still on screen instead of queueing another.
        mToastor.getSingletonToast(message).show();
    }

    /**
     * 显示Toast
     *
     * @param resId 显示的字符串资源id
     */
    public void showToast(int resId) {
        String msg = getString(resId);
        mToastor.getSingletonToast(msg).show();
    }
}
