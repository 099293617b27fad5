/*
 * Logs the user out in two stages. logout first unbinds the push tag on the server, and then exit
 * clears local sign-in state. exit runs from either callback, so a failed unbind still completes
 * the logout.
 */
package me.welvelor.hummingbird.util;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import me.welvelor.hekrsdk.action.HekrUser;
import me.welvelor.hekrsdk.action.HekrUserAction;
import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hekrsdk.util.SpCache;

public class UserUtil {

    public static final String TAG = UserUtil.class.getSimpleName();

    public static void logout(final Context context, final LogoutListener listener) {
        PushAgent.unBindHuaweiPushTagToServer(context, TAG, new HekrUser.UnPushTagBindListener() {
            @Override
            public void unPushTagBindSuccess() {
                exit(context, listener);
            }

            @Override
            public void unPushTagBindFail(int errorCode) {
                exit(context, listener);
            }
        });
    }

    private static void exit(Context context, LogoutListener listener) {
        // Only a Facebook login initializes that SDK and logs out of it. Resetting login_type
        // afterwards makes a later logout skip this step.
        if (TextUtils.equals(SpCache.getString("login_type", ""), SkipConstant.UserLoginType.TYPE_FACEBOOK_LOGIN)) {
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            LoginManager.getInstance().logOut();
            SpCache.putString("login_type", SkipConstant.UserLoginType.TYPE_NOT_FACEBOOK_LOGIN);
        }
        // Push, pending HTTP requests and the user session are cleared in this order before
        // logoutSuccess is called. A null listener is allowed.
        PushAgent.cancelAllPushAbout(context);
        BaseHttpUtil.getClient().cancelAllRequests(true);
        HekrUserAction.getInstance(context).userLogout();
        if (listener != null) {
            listener.logoutSuccess();
        }
    }

    public interface LogoutListener {
        void logoutSuccess();

        void logoutFail();
    }

}
