package me.welvelor.hummingbird.util;

import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hummingbird.R;
import me.welvelor.hummingbird.application.MyApplication;

/**
 * Turns the error codes of the cloud calls (HekrUser listeners' fail callbacks) into messages
 * for the user.
 */
public class HekrCommandUtil {

    private HekrCommandUtil() {
    }

    /**
     * The message for an error code; a code without its own message shows its number.
     */
    public static String errorCode2Msg(int errorCode) {
        // Holds a string resource id, turned into text once at the end.
        int message;
        switch (errorCode) {
            case ConstantsUtil.ErrorCode.NETWORK_TIME_OUT:
                message = R.string.error_network;
                break;
            case ConstantsUtil.ErrorCode.TOKEN_TIME_OUT:
            // Shares the expired-token message with TOKEN_TIME_OUT.
            case 3400012:
                message = R.string.hekrSDK_Token_expired;
                break;
            case ConstantsUtil.ErrorCode.SERVER_ERROR:
                message = R.string.error_server;
                break;
            case 3400001:
                message = R.string.error_bad_request;
                break;
            case 3400002:
                message = R.string.error_no_account;
                break;
            case 3400003:
                message = R.string.error_verify_code;
                break;
            case 3400008:
                message = R.string.registered;
                break;
            case 3400010:
                message = R.string.error_password;
                break;
            default:
                // The code is the format argument of error_unknown, so its number appears in the
                // message.
                return MyApplication.getApplication().getString(R.string.error_unknown, errorCode);
        }
        // Uses the application's resources, so no screen is needed.
        return MyApplication.getApplication().getString(message);
    }
}
