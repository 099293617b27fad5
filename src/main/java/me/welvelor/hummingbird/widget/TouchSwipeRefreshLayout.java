/*
 * Extends the support SwipeRefreshLayout so that a pull already in progress can be called off.
 * requestCancelCurrentRefresh() raises a flag, and both touch handlers then stop passing move
 * events to the superclass until the gesture ends. A DOWN event records its y position and clears
 * the flag, and UP or CANCEL clears it again, so each cancel request lasts for at most the current
 * gesture.
 */
package me.welvelor.hummingbird.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 滑动刷新控件
 * 增加取消刷新动作的功能
 */
public class TouchSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final String TAG = TouchSwipeRefreshLayout.class.getSimpleName();
    private boolean mCancelCurrentRefresh = false;
    /**
     * Where the gesture went down, so that a cancelled pull ends where it began.
     */
    private float mDownY;

    public TouchSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public TouchSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCancelCurrentRefresh = false;
                mDownY = ev.getY();
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Returning false without calling the superclass means it never sees these moves,
                // so the pull distance it tracks stops growing while the flag is up.
                if (mCancelCurrentRefresh) {
                    return false;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mCancelCurrentRefresh) {
                    // Lifted where it went down, so the superclass takes back the spinner and
                    // starts no refresh.
                    ev.setLocation(ev.getX(), mDownY);
                }
                // The flag is cleared before the superclass handles the release, so the next
                // gesture starts uncancelled.
                mCancelCurrentRefresh = false;
                return super.onTouchEvent(ev);
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCancelCurrentRefresh = false;
                mDownY = ev.getY();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // While cancelled, moves are neither intercepted nor forwarded, so the superclass
                // cannot begin a new pull from them.
                if (mCancelCurrentRefresh) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Unlike onTouchEvent, the release position is not rewritten here; the flag is
                // only cleared.
                mCancelCurrentRefresh = false;
                return super.onInterceptTouchEvent(ev);
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 请求取消当前的刷新操作
     */
    public void requestCancelCurrentRefresh() {
        // Takes effect from the next move of the current gesture. Before a gesture starts it has
        // no lasting effect, because the next DOWN clears it.
        mCancelCurrentRefresh = true;
    }
}
