package me.welvelor.hummingbird.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.litesuits.common.assist.Toastor;

import me.welvelor.hummingbird.widget.Progress;

/**
 * BaseFragment 基类: the fragments' template, filled in the order {@link BaseActivity} uses.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The fragment's class name, e.g. to tag its cloud requests.
     */
    protected final String TAG = getClass().getSimpleName();
    private Progress mProgress;
    private Toastor mToastor;

    /**
     * 设置布局
     *
     * @return int( 布局id )
     */
    public abstract int bindLayout();

    /**
     * 保存参数
     *
     * @param intent the activity's intent
     * @param bundle the saved state, null on a fresh start
     */
    public abstract void initParams(Intent intent, Bundle bundle);

    /**
     * 初始化view
     *
     * @param view the inflated layout
     */
    public abstract void initView(View view);

    /**
     * 设置监听
     */
    public abstract void setListeners();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * Layout first so initView can find views, the progress and toast helpers before any hook.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(bindLayout(), container, false);
        mProgress = Progress.get(getActivity(), true, false, null);
        mToastor = new Toastor(getActivity());
        // Parameters come from the host activity's intent, not from fragment arguments. These
        // hooks run again each time the view is recreated, e.g. back from the back stack.
        initParams(getActivity().getIntent(), savedInstanceState);
        initView(view);
        setListeners();
        initData();
        return view;
    }

    private boolean canShow() {
        // No dialog before onCreateView has made mProgress, once the fragment is detached (no
        // activity), or while the activity is finishing.
        return mProgress != null && getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * 显示加载dialog
     */
    public void showProgress() {
        if (canShow()) {
            mProgress.show();
        }
    }

    /**
     * 显示加载dialog
     *
     * @param cancelable             whether the dialog is cancelable
     * @param canceledOnTouchOutside whether a touch outside the dialog cancels it
     */
    public void showProgress(boolean cancelable, boolean canceledOnTouchOutside) {
        if (canShow()) {
            mProgress.setCancelable(cancelable);
            mProgress.setCanceledOnTouchOutside(canceledOnTouchOutside);
            mProgress.show();
        }
    }

    /**
     * dismiss加载dialog
     */
    public void dismissProgress() {
        if (canShow()) {
            mProgress.dismiss();
        }
    }

    /**
     * 显示Toast
     *
     * @param message 显示的message
     */
    public void showToast(String message) {
        // Only after onCreateView, where mToastor is made.
        mToastor.getSingletonToast(message).show();
    }

    /**
     * 显示Toast
     *
     * @param resId 显示的字符串资源id
     */
    public void showToast(int resId) {
        // getString needs the fragment attached to an activity.
        showToast(getString(resId));
    }
}
