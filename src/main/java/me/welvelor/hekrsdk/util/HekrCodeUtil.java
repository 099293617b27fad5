/*
 * Maps a failed HTTP response, given as a status code and raw body, to the SDK error code that
 * callers receive, logging along the way, and reports whether a 403 reply marks an expired token.
 * getErrorCode handles NETWORK_TIME_OUT and TOKEN_TIME_OUT by logging only and returning the
 * status unchanged. It returns SERVER_ERROR without reading the body, and otherwise parses the
 * body through getErrorMessage and returns the parsed code. The three-argument overload behaves
 * the same but puts a caller-supplied name and the status into every log line.
 */
package me.welvelor.hekrsdk.util;

import com.alibaba.fastjson.JSON;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import me.welvelor.hekrsdk.bean.ErrorMsgBean;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class HekrCodeUtil {
    private HekrCodeUtil() {
    }

    /**
     * A status other than the two time-out codes and SERVER_ERROR falls through to the body. For
     * example, a 400 whose body maps to an ErrorMsgBean returns that bean's code, while a null or
     * unparseable body yields UNKNOWN_ERROR.
     */
    public static int getErrorCode(int statusCode, byte[] errorResponse) {
        int errorCode = statusCode;
        switch (statusCode) {
            case ConstantsUtil.ErrorCode.NETWORK_TIME_OUT:
                Log.fe("HEKR_SDK_ERROR", "Network is not available");
                break;

            case ConstantsUtil.ErrorCode.TOKEN_TIME_OUT:
                Log.fe("HEKR_SDK_ERROR", "Token expired, please re login");
                break;

            default:
                // SERVER_ERROR returns early, so its body is logged but never parsed, and the
                // returned code is the status itself.
                if (ConstantsUtil.ErrorCode.SERVER_ERROR == statusCode) {
                    errorCode = statusCode;
                    if (errorResponse != null && errorResponse.length > 0)
                        Log.fe("HEKR_SDK_ERROR", new String(errorResponse));
                    return errorCode;
                }

                if (errorResponse != null)
                    Log.fe("HEKR_SDK_ERROR", "HTTP-" + statusCode + new String(errorResponse));

                errorCode = getErrorMessage(errorResponse).getCode();
        }

        return errorCode;
    }

    /**
     * The name argument labels the log lines only and does not change which code is returned.
     */
    public static int getErrorCode(String name, int statusCode, byte[] errorResponse) {
        int errorCode = statusCode;
        switch (statusCode) {
            case ConstantsUtil.ErrorCode.NETWORK_TIME_OUT:
                Log.fe("HEKR_SDK_ERROR", name + "\nHTTP-" + statusCode + "\nNetwork is not available");
                break;

            case ConstantsUtil.ErrorCode.TOKEN_TIME_OUT:
                Log.fe("HEKR_SDK_ERROR", name + "\nHTTP-" + statusCode + "\nToken expired, please re login");
                break;

            default:
                if (ConstantsUtil.ErrorCode.SERVER_ERROR == statusCode) {
                    if (errorResponse != null && errorResponse.length > 0)
                        Log.fe("HEKR_SDK_ERROR", name + "\nHTTP-" + statusCode + "\n" + new String(errorResponse));
                    return errorCode;
                }

                if (errorResponse != null) {
                    Log.fe("HEKR_SDK_ERROR", name + "\nHTTP-" + statusCode + "\n" + new String(errorResponse));
                }

                errorCode = getErrorMessage(errorResponse).getCode();
                return errorCode;
        }

        return errorCode;
    }

    /**
     * Starts from an UNKNOWN_ERROR bean stamped with the current time. Null, empty and unparseable
     * bodies therefore all produce that code, and only a body that fastjson can map replaces it.
     */
    public static ErrorMsgBean getErrorMessage(byte[] errorResponse) {
        ErrorMsgBean errorMsgBean = new ErrorMsgBean(ConstantsUtil.ErrorCode.UNKNOWN_ERROR, ConstantsUtil.UNKNOWN_ERROR, System.currentTimeMillis());
        if (errorResponse != null) {
            if (errorResponse.length != 0) {
                try {
                    errorMsgBean = JSON.parseObject(new String(errorResponse), ErrorMsgBean.class);
                } catch (Exception e) {
                    errorMsgBean = new ErrorMsgBean(ConstantsUtil.ErrorCode.UNKNOWN_ERROR, ConstantsUtil.UNKNOWN_ERROR, System.currentTimeMillis());
                }
            }
        }

        return errorMsgBean;
    }

    /**
     * True only for status 403 with a JSON body holding a "status" of 403. A 403 with no body, no
     * "status" key, a non-integer status or malformed JSON returns false, as does any other
     * status.
     */
    public static boolean getTimeOutFlag(int statusCode, byte[] errorResponse) {
        if (statusCode == 403) {
            if (errorResponse != null && errorResponse.length > 0) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(errorResponse));
                    if (jsonObject.has("status"))
                        return jsonObject.getInt("status") == 403;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return false;
        }

        return false;
    }
}
