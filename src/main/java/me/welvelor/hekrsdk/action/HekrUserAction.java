/*
 * Request methods build an already-encoded URL (Uri.encode on each value) and, for a body, a
 * fastjson object, then wrap the caller's listener in an Answer. Calls made before a session
 * exists go through open, straight to BaseHttpUtil; calls of a signed-in user go through
 * withToken, and uploadFile directly, to HekrHttpUtil; login and getImgCaptcha take their own
 * paths. open and withToken both end in take, which hands the answer's text to Answer.on, where it
 * is parsed and given to the listener, or in Answer.fail with a code. The only state kept here is
 * a preferences file holding the profile JSON.
 */
package me.welvelor.hekrsdk.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;
import me.welvelor.hekrsdk.bean.AdvertisingBean;
import me.welvelor.hekrsdk.bean.DeviceBean;
import me.welvelor.hekrsdk.bean.DeviceFeaturesBean;
import me.welvelor.hekrsdk.bean.FileBean;
import me.welvelor.hekrsdk.bean.FolderBean;
import me.welvelor.hekrsdk.bean.GroupBean;
import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hekrsdk.bean.OAuthRequestBean;
import me.welvelor.hekrsdk.bean.ProfileBean;
import me.welvelor.hekrsdk.bean.QuickConfigDeviceBean;
import me.welvelor.hekrsdk.bean.WeatherBeanResultsNow;
import me.welvelor.hekrsdk.util.BaseHttpUtil;
import me.welvelor.hekrsdk.util.ConstantsUtil;
import me.welvelor.hekrsdk.util.HekrCodeUtil;
import me.welvelor.hekrsdk.util.HekrHttpUtil;
import me.welvelor.sdk.Hekr;
import me.welvelor.sdk.HekrSDK;
import me.welvelor.sdk.http.HekrRawCallback;

import static me.welvelor.hekrsdk.util.ConstantsUtil.UrlUtil.BASE_CONSOLE_URL;
import static me.welvelor.hekrsdk.util.ConstantsUtil.UrlUtil.BASE_UAA_URL;
import static me.welvelor.hekrsdk.util.ConstantsUtil.UrlUtil.BASE_USER_URL;

/**
 * The app's calls to the cloud: the account (log-in, registration, verification codes, password,
 * phone and e-mail), the profile, devices, authorizations, push, provisioning, weather,
 * advertising, files and feedback. Calls of a signed-in user carry its token through
 * {@link HekrHttpUtil} (refreshed once when it has run out); the session is the SDK's
 * ({@link Hekr#getHekrUser()}), the profile last fetched is kept here.
 */
public class HekrUserAction {
    /**
     * Verb codes for withToken and open: withToken sends any value other than GET, POST, PUT or
     * PATCH as DELETE, and open sends anything but GET as POST.
     */
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int PATCH = 3;
    private static final int DELETE = 4;
    /**
     * The verification code types, by the number the screens pass (1 register, 2 reset the
     * password, 3 change the phone number, 4 change the e-mail).
     */
    private static final String[] CODE_TYPES = {"", "register", "resetPassword", "changePhone", "changeEmail"};

    /**
     * Made once by getInstance; every later caller shares it and its preferences file.
     */
    private static HekrUserAction instance;
    /**
     * Holds the last profile JSON under "profile"; getProfile writes it, getUserCache reads it,
     * userLogout clears it.
     */
    private final SharedPreferences cache;

    private HekrUserAction(Context context) {
        // The application context is used so the long-lived singleton does not hold on to the
        // Activity or Service that asked first.
        cache = context.getApplicationContext().getSharedPreferences("HekrUserAction", Context.MODE_PRIVATE);
    }

    public static synchronized HekrUserAction getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (instance == null) {
            instance = new HekrUserAction(context);
        }
        return instance;
    }

    /**
     * What a call does with the cloud's answer (on throws JSONException on one it cannot read),
     * and on failure, with the error code.
     */
    private interface Answer {
        /**
         * a is never null: take replaces a missing body with "{}". Throwing fastjson's
         * JSONException here turns the call into a failure with UNKNOWN_ERROR.
         */
        void on(String answer);

        /**
         * Called with the code of a failed request, or with UNKNOWN_ERROR when on could not read
         * the answer.
         */
        void fail(int code);
    }

    /**
     * Bypasses open and withToken: the SDK's user object makes the request and keeps the session
     * itself.
     */
    public void login(String userName, String password, final HekrUser.LoginListener listener) {
        Hekr.getHekrUser().login(userName, password, new HekrRawCallback() {
            @Override
            public void onSuccess(int httpCode, byte[] bytes) {
                // The response bytes are not read; the token comes from the session the SDK has
                // just stored.
                listener.loginSuccess(getJWT_TOKEN());
            }

            @Override
            public void onError(int httpCode, byte[] bytes) {
                // HekrCodeUtil turns the HTTP status and body into the code the listener gets.
                listener.loginFail(HekrCodeUtil.getErrorCode(httpCode, bytes));
            }
        });
    }

    /**
     * Registers a phone number; token is the one checkVerifyCode gave for the number's code.
     */
    public void registerByPhone(Context context, String tag, String phoneNumber, String password, String token, final HekrUser.RegisterListener listener) {
        // body() starts the JSON with the app's pid, so the registration is tied to this app.
        JSONObject body = body().fluentPut("phoneNumber", phoneNumber).fluentPut("password", password).fluentPut("token", token);
        open(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_REGISTER_URL + "phone", body, registered(listener));
    }

    public void registerByEmailFromCode(Context context, String tag, String email, String password, String token, final HekrUser.RegisterListener listener) {
        JSONObject body = body().fluentPut("email", email).fluentPut("password", password).fluentPut("token", token);
        open(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_REGISTER_URL + "email", body, registered(listener));
    }

    /**
     * The picture of a new captcha, named by rid (chosen by the caller).
     */
    public void getImgCaptcha(Context context, String tag, String rid, final HekrUser.GetImgCaptchaListener listener) {
        // The rid is already encoded with Uri.encode, so the client's own URL encoding is turned
        // off before this GET to keep it from being encoded twice.
        BaseHttpUtil.getClient().setURLEncodingEnabled(false);
        // Uses its own handler rather than open because the answer is image bytes, not JSON text
        // for take.
        BaseHttpUtil.getDataToken(context, tag, null, BASE_UAA_URL + "images/getImgCaptcha?rid=" + Uri.encode(rid), null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // decodeByteArray returns null for bytes that are not a picture, so an empty or
                // unreadable body lands in the same failure as a missing one.
                Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
                if (bitmap == null) {
                    listener.getImgCaptchaFail(ConstantsUtil.ErrorCode.UNKNOWN_ERROR);
                } else {
                    listener.getImgCaptchaSuccess(bitmap);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                listener.getImgCaptchaFail(HekrCodeUtil.getErrorCode(statusCode, body));
            }
        });
    }

    /**
     * Checks the code typed from captcha rid; success hands on the token that lets one
     * verification code be sent.
     */
    public void checkCaptcha(Context context, String tag, String code, String rid, final HekrUser.CheckCaptcha listener) {
        // The body has no pid: only rid and the typed code are sent.
        open(context, tag, POST, BASE_UAA_URL + "images/checkPicCaptcha", new JSONObject().fluentPut("rid", rid).fluentPut("code", code), new Answer() {
            @Override
            public void on(String a) {
                // An answer without "captchaToken" hands the listener null rather than failing.
                listener.checkCaptchaSuccess(JSON.parseObject(a).getString("captchaToken"));
            }

            @Override
            public void fail(int code) {
                listener.checkCaptchaFail(code);
            }
        });
    }

    /**
     * Has the cloud text a verification code of the given type (see CODE_TYPES) to the phone
     * number; token is the captcha's.
     */
    public void getVerifyCode(Context context, String tag, String phoneNumber, int type, String token, final HekrUser.GetVerifyCodeListener listener) {
        sendCode(context, tag, ConstantsUtil.UrlUtil.UAA_GET_CODE_URL + "?phoneNumber=", phoneNumber, type, token, listener);
    }

    public void getVerifyCodeByEmail(Context context, String tag, String email, int type, String token, final HekrUser.GetVerifyCodeListener listener) {
        sendCode(context, tag, ConstantsUtil.UrlUtil.UAA_GET_CODE_URL_BY_EMAIL + "?email=", email, type, token, listener);
    }

    private void sendCode(Context context, String tag, String path, String account, int type, String token, final HekrUser.GetVerifyCodeListener listener) {
        String url = BASE_UAA_URL + path + Uri.encode(account) + "&pid=" + HekrSDK.getPid() + "&type=" + CODE_TYPES[type] + "&token=" + Uri.encode(token);
        open(context, tag, GET, url, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getVerifyCodeSuccess();
            }

            @Override
            public void fail(int code) {
                listener.getVerifyCodeFail(code);
            }
        });
    }

    public void checkVerifyCode(Context context, String tag, String phoneNumber, String code, final HekrUser.CheckVerifyCodeListener listener) {
        checkCode(context, tag, ConstantsUtil.UrlUtil.UAA_CHECK_CODE_URL, phoneNumber, code, listener);
    }

    public void checkVerifyCodeByEmail(Context context, String tag, String email, String code, final HekrUser.CheckVerifyCodeListener listener) {
        checkCode(context, tag, ConstantsUtil.UrlUtil.UAA_CHECK_CODE_URL_BY_EMAIL, email, code, listener);
    }

    private void checkCode(Context context, String tag, String path, final String account, final String code, final HekrUser.CheckVerifyCodeListener listener) {
        // path ends where the account's value begins, so the account is appended right after it,
        // then "&code=".
        open(context, tag, GET, BASE_UAA_URL + path + Uri.encode(account) + "&code=" + Uri.encode(code), null, new Answer() {
            @Override
            public void on(String a) {
                JSONObject answer = JSON.parseObject(a);
                // account and verifyCode are the caller's own values echoed back; only token and
                // expireTime come from the answer, each null when absent.
                listener.checkVerifyCodeSuccess(account, code, answer.getString("token"), answer.getString("expireTime"));
            }

            @Override
            public void fail(int code) {
                listener.checkVerifyCodeFail(code);
            }
        });
    }

    public void resetPasswordByPhone(Context context, String tag, String phoneNumber, String verifyCode, String password, final HekrUser.ResetPwdListener listener) {
        // The password reset proves the account with the verifyCode itself, not with a
        // checked-code token as registration does.
        JSONObject body = body().fluentPut("phoneNumber", phoneNumber).fluentPut("verifyCode", verifyCode).fluentPut("password", password);
        open(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_RESET_PWD_URL + "phone", body, reset(listener));
    }

    public void resetPasswordByEmail(Context context, String tag, String email, String verifyCode, String password, final HekrUser.ResetPwdListener listener) {
        JSONObject body = body().fluentPut("email", email).fluentPut("verifyCode", verifyCode).fluentPut("password", password);
        open(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_RESET_PWD_URL + "email", body, reset(listener));
    }

    /**
     * Moves the account to a new phone number: token proves the check of the current account's
     * code, verifyCode is the one sent to the new number.
     */
    public void changePhoneNumber(Context context, String tag, String token, String verifyCode, String phoneNumber, final HekrUser.ChangeUsernameListener listener) {
        JSONObject body = body().fluentPut("token", token).fluentPut("verifyCode", verifyCode).fluentPut("phoneNumber", phoneNumber);
        // withToken, unlike registration, because the change is made to the account that is signed
        // in.
        withToken(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_CHANGE_PHONE_URL, body, changed(listener));
    }

    public void changeEmail(Context context, String tag, String token, String verifyCode, String email, final HekrUser.ChangeUsernameListener listener) {
        JSONObject body = body().fluentPut("token", token).fluentPut("verifyCode", verifyCode).fluentPut("email", email);
        withToken(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.UAA_CHANGE_EMAIL_URL, body, changed(listener));
    }

    /**
     * Gives the signed-in account (e.g. from a third-party log-in) a phone number and password;
     * verifyCode and token are those of the number's checked code.
     */
    public void accountUpgrade(Context context, String tag, String phoneNumber, String password, String verifyCode, String token, final HekrUser.AccountUpgradeListener listener) {
        JSONObject body = body().fluentPut("phoneNumber", phoneNumber).fluentPut("password", password).fluentPut("verifyCode", verifyCode).fluentPut("token", token);
        withToken(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.ACCOUNT_UPGRADE, body, upgraded(listener));
    }

    public void accountUpgradeByEmail(Context context, String tag, String email, String password, String verifyCode, String token, final HekrUser.AccountUpgradeListener listener) {
        JSONObject body = body().fluentPut("email", email).fluentPut("password", password).fluentPut("verifyCode", verifyCode).fluentPut("token", token);
        withToken(context, tag, POST, BASE_UAA_URL + ConstantsUtil.UrlUtil.ACCOUNT_UPGRADE_EMAIL, body, upgraded(listener));
    }

    /**
     * Logs in with a third-party log-in's code (type as AuthCodeEvent's: 1 Weixin); the session is
     * kept, and the listener hears whether the account has been upgraded.
     */
    public void oAuthLogin(Context context, String tag, int type, String code, final HekrUser.OAuthLoginListener listener) {
        JSONObject body = body().fluentPut("type", type).fluentPut("code", code);
        // Goes through open, without a token: this call is what creates the session.
        open(context, tag, POST, BASE_UAA_URL + "oauth", body, new Answer() {
            @Override
            public void on(String a) {
                try {
                    // The session is stored before the listener hears success, so a session that
                    // cannot be read fails the call instead.
                    Hekr.getHekrUser().setSession(a);
                } catch (org.json.JSONException e) {
                    // org.json.JSONException is checked and on declares none, so it is rewrapped
                    // in fastjson's unchecked JSONException, which take turns into UNKNOWN_ERROR.
                    throw new JSONException("no session", e);
                }
                // getBooleanValue gives false when "upgraded" is absent, so the listener is then
                // told the account still needs the upgrade.
                listener.oAuthLoginSuccess(JSON.parseObject(a).getBooleanValue("upgraded"));
            }

            @Override
            public void fail(int code) {
                listener.oAuthLoginFail(code);
            }
        });
    }

    /**
     * The profile; it is kept for {@link #getUserCache}.
     */
    public void getProfile(Context context, String tag, final HekrUser.GetProfileListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + ConstantsUtil.UrlUtil.PROFILE, null, new Answer() {
            @Override
            public void on(String a) {
                // Parsing comes first, so an answer that fastjson cannot read throws before it is
                // stored and the old cached profile stays.
                ProfileBean profile = JSON.parseObject(a, ProfileBean.class);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so getUserCache sees the new profile as soon as this returns.
                cache.edit().putString("profile", a).apply();
                listener.getProfileSuccess(profile);
            }

            @Override
            public void fail(int code) {
                listener.getProfileFail(code);
            }
        });
    }

    /**
     * Saves changes to the profile (lastName, age, location); the next getProfile reads them back.
     */
    public void setProfile(Context context, String tag, JSONObject changes, final HekrUser.SetProfileListener listener) {
        // changes are sent as the caller built them, without a pid.
        withToken(context, tag, PUT, BASE_USER_URL + ConstantsUtil.UrlUtil.PROFILE, changes, new Answer() {
            @Override
            public void on(String a) {
                listener.setProfileSuccess();
            }

            @Override
            public void fail(int code) {
                listener.setProfileFail(code);
            }
        });
    }

    /**
     * The profile last fetched (empty before the first fetch).
     */
    public ProfileBean getUserCache() {
        // With nothing stored the default "{}" parses to a bean with no fields set.
        ProfileBean profile = JSON.parseObject(cache.getString("profile", "{}"), ProfileBean.class);
        // The null check covers stored text that fastjson parses to no object, so callers always
        // get a bean.
        return profile == null ? new ProfileBean() : profile;
    }

    /**
     * The signed-in user's access token ("" when no one is signed in).
     */
    public String getJWT_TOKEN() {
        return Hekr.getHekrUser().getToken();
    }

    /**
     * Ends the session here and forgets the profile.
     */
    public void userLogout() {
        // clear removes every key of this preferences file, which here is only the cached profile.
        cache.edit().clear().apply();
        // A null callback: the local state is already cleared, and the result of the SDK's logout
        // is not awaited.
        Hekr.getHekrUser().logout(null);
    }

    /**
     * The user's devices; a devTid picks that one device.
     */
    public void getDevices(Context context, String tag, String devTid, final HekrUser.GetDevicesListener listener) {
        // An empty or null devTid lists every device; otherwise the encoded id is added as a
        // query, e.g. "a b" becomes "a%20b".
        String url = BASE_USER_URL + ConstantsUtil.UrlUtil.BIND_DEVICE + (TextUtils.isEmpty(devTid) ? "" : "?" + ConstantsUtil.UrlUtil.DEV_TID + Uri.encode(devTid));
        withToken(context, tag, GET, url, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getDevicesSuccess(JSON.parseArray(a, DeviceBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getDevicesFail(code);
            }
        });
    }

    /**
     * Renames one of the user's devices.
     */
    public void renameDevice(Context context, String tag, String devTid, String ctrlKey, String name, final HekrUser.RenameDeviceListener listener) {
        // ctrlKey goes with the new name in the body, and the device is addressed by its devTid in
        // the path.
        JSONObject body = new JSONObject().fluentPut("ctrlKey", ctrlKey).fluentPut("deviceName", name);
        // PATCH, which withToken sends through patchDataToken.
        withToken(context, tag, PATCH, BASE_USER_URL + ConstantsUtil.UrlUtil.BIND_DEVICE + "/" + Uri.encode(devTid), body, new Answer() {
            @Override
            public void on(String a) {
                listener.renameSuccess();
            }

            @Override
            public void fail(int code) {
                listener.renameFail(code);
            }
        });
    }

    /**
     * The users the signed-in user has authorized for one of its devices.
     */
    public void getOAuthList(Context context, String tag, String devTid, String ctrlKey, final HekrUser.GetOAuthListListener listener) {
        String url = BASE_USER_URL + "authorization?" + ConstantsUtil.UrlUtil.DEV_TID + Uri.encode(devTid) + "&" + ConstantsUtil.UrlUtil.CTRL_KEY + Uri.encode(ctrlKey);
        withToken(context, tag, GET, url, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getOAuthListSuccess(JSON.parseArray(a, OAuthListBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getOAuthListFail(code);
            }
        });
    }

    /**
     * The user's folders (the devices name their folder by folderId).
     */
    public void getFolder(Context context, String tag, final HekrUser.GetFolderListsListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + ConstantsUtil.UrlUtil.FOLDER, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getSuccess(JSON.parseArray(a, FolderBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getFail(code);
            }
        });
    }

    /**
     * The user's groups, each with its devices (devTid, ctrlKey).
     */
    public void getGroup(Context context, String tag, final HekrUser.GetGroupListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + ConstantsUtil.UrlUtil.UAA_GROUP, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getGroupSuccess(JSON.parseArray(a, GroupBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getGroupFail(code);
            }
        });
    }

    /**
     * Takes a device out of its folder, back to the top of the list.
     */
    public void devicesPutFolderToRoot(Context context, String tag, String folderId, String ctrlKey, String devTid, final HekrUser.DevicePutFolderListener listener) {
        String url = BASE_USER_URL + ConstantsUtil.UrlUtil.FOLDER + "/" + Uri.encode(folderId) + "/" + Uri.encode(ctrlKey) + "?" + ConstantsUtil.UrlUtil.DEV_TID + Uri.encode(devTid);
        // DELETE of the path folder/{folderId}/{ctrlKey} with the devTid as a query.
        withToken(context, tag, DELETE, url, null, new Answer() {
            @Override
            public void on(String a) {
                listener.putSuccess();
            }

            @Override
            public void fail(int code) {
                listener.putFail(code);
            }
        });
    }

    /**
     * Removes every folder of the user (their devices go back to the list).
     */
    public void deleteFolder(Context context, String tag, final HekrUser.DeleteFolderListener listener) {
        // Same path as getFolder but with DELETE and no folder id, so it applies to the whole
        // folder list.
        withToken(context, tag, DELETE, BASE_USER_URL + ConstantsUtil.UrlUtil.FOLDER, null, new Answer() {
            @Override
            public void on(String a) {
                listener.deleteSuccess();
            }

            @Override
            public void fail(int code) {
                listener.deleteFail(code);
            }
        });
    }

    /**
     * Unbinds a third-party log-in from the account (type: 1 QQ, 2 Weixin, 3 Weibo, ... as the
     * settings list them).
     */
    public void unbindOAuth(Context context, String tag, int type, final HekrUser.BindOAuthListener listener) {
        // type is put in the query as a plain number; unbinding reports through BindOAuthListener.
        withToken(context, tag, DELETE, BASE_UAA_URL + "account/bind?type=" + type, null, new Answer() {
            @Override
            public void on(String a) {
                listener.bindSuccess();
            }

            @Override
            public void fail(int code) {
                listener.bindFail(code);
            }
        });
    }

    /**
     * Pending requests of others to be authorized for the user's devices (all devices for an
     * empty devTid), a page at a time.
     */
    public void getOAuthInfoRequest(Context context, String tag, String devTid, int page, int size, String registerId, final HekrUser.GetOauthInfoListener listener) {
        // page and size are appended as numbers; devTid and registerId are encoded.
        String url = BASE_USER_URL + ConstantsUtil.UrlUtil.AUTHORIZATION_REVERSE_DEV_TID + Uri.encode(devTid) + "&page=" + page + "&size=" + size + "&registerId=" + Uri.encode(registerId);
        withToken(context, tag, GET, url, null, new Answer() {
            @Override
            public void on(String a) {
                listener.getOauthInfoSuccess(JSON.parseArray(a, OAuthRequestBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getOauthInfoFail(code);
            }
        });
    }

    public void agreeOAuth(Context context, String tag, String devTid, String ctrlKey, String registerId, final HekrUser.AgreeOauthListener listener) {
        // A POST with no body: the request to grant is named entirely by the query that reverseUrl
        // builds.
        withToken(context, tag, POST, reverseUrl(devTid, ctrlKey, registerId), null, new Answer() {
            @Override
            public void on(String a) {
                listener.AgreeOauthSuccess();
            }

            @Override
            public void fail(int code) {
                listener.AgreeOauthFail(code);
            }
        });
    }

    public void refuseOAuth(Context context, String tag, String devTid, String ctrlKey, String grantee, String registerId, final HekrUser.RefuseOAuthListener listener) {
        // Same query as agreeOAuth plus the grantee whose request is refused, sent as DELETE.
        withToken(context, tag, DELETE, reverseUrl(devTid, ctrlKey, registerId) + "&grantee=" + Uri.encode(grantee), null, new Answer() {
            @Override
            public void on(String a) {
                listener.refuseOauthSuccess();
            }

            @Override
            public void fail(int code) {
                listener.refuseOauthFail(code);
            }
        });
    }

    /**
     * Shared by agreeOAuth and refuseOAuth so both address a request with the same devTid, ctrlKey
     * and registerId query.
     */
    private static String reverseUrl(String devTid, String ctrlKey, String registerId) {
        return BASE_USER_URL + ConstantsUtil.UrlUtil.AUTHORIZATION_REVERSE_DEV_TID + Uri.encode(devTid) + "&" + ConstantsUtil.UrlUtil.CTRL_KEY + Uri.encode(ctrlKey) + "&registerId=" + Uri.encode(registerId);
    }

    /**
     * Binds a push channel's client id (type: the channel, 0 GeTui, 1 Xiaomi, 2 Huawei) to the
     * user, so the user's alerts reach this phone.
     */
    public void pushTagBind(Context context, String tag, String clientId, int type, final HekrUser.PushTagBindListener listener) {
        // The channel number is sent as "pushPlatform"; this body has no pid.
        JSONObject body = new JSONObject().fluentPut("clientId", clientId).fluentPut("pushPlatform", type);
        withToken(context, tag, POST, BASE_USER_URL + ConstantsUtil.UrlUtil.PUSH_TAG_BIND, body, new Answer() {
            @Override
            public void on(String a) {
                listener.pushTagBindSuccess();
            }

            @Override
            public void fail(int code) {
                listener.pushTagBindFail(code);
            }
        });
    }

    public void unPushTagBind(Context context, String tag, String clientId, final HekrUser.UnPushTagBindListener listener) {
        JSONObject body = new JSONObject().fluentPut("clientId", clientId);
        withToken(context, tag, POST, BASE_USER_URL + ConstantsUtil.UrlUtil.UNPUSH_ALIAS_BIND, body, new Answer() {
            @Override
            public void on(String a) {
                listener.unPushTagBindSuccess();
            }

            @Override
            public void fail(int code) {
                listener.unPushTagBindFail(code);
            }
        });
    }

    /**
     * A pin code for provisioning devices on the Wi-Fi ssid; the devices it binds are then listed
     * under it.
     */
    public void getPinCode(Context context, String tag, String ssid, final HekrUser.GetPinCodeListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + ConstantsUtil.UrlUtil.GET_PIN_CODE + Uri.encode(ssid), null, new Answer() {
            @Override
            public void on(String a) {
                // The field is read as "PINCode", with that case; an answer without it gives null.
                String pinCode = JSON.parseObject(a).getString("PINCode");
                // An empty or absent pin code is a third outcome, neither success nor a failure
                // code.
                if (TextUtils.isEmpty(pinCode)) {
                    listener.getFailInSuccess();
                } else {
                    listener.getSuccess(pinCode);
                }
            }

            @Override
            public void fail(int code) {
                listener.getFail(code);
            }
        });
    }

    /**
     * The devices the cloud knows on the Wi-Fi ssid that are nobody's yet, to be bound at once by
     * their ctrlKey (quickBind) rather than set up.
     */
    public void getQuickConfigList(Context context, String tag, String ssid, final HekrUser.GetQuickConfigListListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + ConstantsUtil.UrlUtil.QUICK_CONFIG_LIST + "?ssid=" + Uri.encode(ssid), null, new Answer() {
            @Override
            public void on(String a) {
                listener.getSuccess(JSON.parseArray(a, QuickConfigDeviceBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getFail(code);
            }
        });
    }

    public void quickBind(Context context, String tag, String ctrlKey, final HekrUser.QuickBindListener listener) {
        JSONObject body = new JSONObject().fluentPut("ctrlKey", ctrlKey);
        withToken(context, tag, POST, BASE_USER_URL + ConstantsUtil.UrlUtil.BIND_DEVICE, body, new Answer() {
            @Override
            public void on(String a) {
                listener.bindSuccess();
            }

            @Override
            public void fail(int code) {
                listener.bindFail(code);
            }
        });
    }

    /**
     * Has the device move to another Wi-Fi (password encrypted with the device's key); the state
     * of the change is read with getChangeWifiStatus.
     */
    public void changeDeviceWifi(Context context, String tag, String devTid, String password, String ctrlKey, String ssid, final HekrUser.ChangeWifiListener listener) {
        // The password is put into the body unchanged; anything done to it must be done by the
        // caller.
        JSONObject body = new JSONObject().fluentPut("devTid", devTid).fluentPut("ctrlKey", ctrlKey).fluentPut("ssid", ssid).fluentPut("password", password);
        withToken(context, tag, POST, BASE_USER_URL + "deviceFeatures/changeWIFI", body, new Answer() {
            @Override
            public void on(String a) {
                listener.changeSuccess();
            }

            @Override
            public void fail(int code) {
                listener.changeFail(code);
            }
        });
    }

    public void getChangeWifiStatus(Context context, String tag, String ctrlKey, final HekrUser.DeviceFeaturesListener listener) {
        withToken(context, tag, GET, BASE_USER_URL + "deviceFeatures?" + ConstantsUtil.UrlUtil.CTRL_KEY + Uri.encode(ctrlKey), null, new Answer() {
            @Override
            public void on(String a) {
                listener.getSuccess(JSON.parseObject(a, DeviceFeaturesBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getFail(code);
            }
        });
    }

    /**
     * The weather now at a location (a city, or "lat:lng"), with the place's name and PM2.5.
     */
    public void getWeather(Context context, String tag, String location, String key, final HekrUser.GetWeatherListener listener) {
        // location and key are both encoded; the location follows UAA_WEATHER directly and the key
        // comes as "&key=".
        String url = BASE_USER_URL + ConstantsUtil.UrlUtil.UAA_WEATHER + Uri.encode(location) + "&key=" + Uri.encode(key);
        withToken(context, tag, GET, url, null, new Answer() {
            @Override
            public void on(String a) {
                JSONObject answer = JSON.parseObject(a);
                // getObject maps the "now" object to the bean, giving null when the answer has
                // none.
                listener.getWeatherSuccess(answer.getObject("now", WeatherBeanResultsNow.class), answer.getString("cityName"), answer.getString("pm25"));
            }

            @Override
            public void fail(int code) {
                listener.getWeatherFail(code);
            }
        });
    }

    public void getAdvertising(Context context, String tag, final HekrUser.GetAdvertisingListener listener) {
        // The first character of ADVERTISING is dropped before it is joined to the console base
        // URL; the pid is added as a query.
        withToken(context, tag, GET, BASE_CONSOLE_URL + ConstantsUtil.UrlUtil.ADVERTISING.substring(1) + "?pid=" + HekrSDK.getPid(), null, new Answer() {
            @Override
            public void on(String a) {
                listener.getSuccess(JSON.parseArray(a, AdvertisingBean.class));
            }

            @Override
            public void fail(int code) {
                listener.getFail(code);
            }
        });
    }

    /**
     * FileNotFoundException comes from params.put when the file cannot be opened, before any
     * request starts.
     */
    public void uploadFile(Context context, String tag, File file, final HekrUser.UploadFileListener listener) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.put("file", file);
        // The upload listener is given to listener as well, so it also hears progress; other calls
        // pass null.
        HekrHttpUtil.postFileReFreshToken(context, tag, BASE_USER_URL + ConstantsUtil.UrlUtil.USER_FILE, params, listener(new Answer() {
            @Override
            public void on(String a) {
                listener.uploadFileSuccess(JSON.parseObject(a, FileBean.class));
            }

            @Override
            public void fail(int code) {
                listener.uploadFileFail(code);
            }
        }, listener));
    }

    /**
     * Sends a feedback record: the title, the content (a failed setup's details) and the uploaded
     * log's address.
     */
    public void configFeedback(Context context, String tag, String content, String title, String fileUrl, final HekrUser.FeedbackListener listener) {
        // The log's address goes in the "images" field; body() adds the pid.
        JSONObject body = body().fluentPut("title", title).fluentPut("content", content).fluentPut("images", fileUrl);
        withToken(context, tag, POST, BASE_USER_URL + "feedback", body, new Answer() {
            @Override
            public void on(String a) {
                listener.feedbackSuccess();
            }

            @Override
            public void fail(int code) {
                listener.feedFail(code);
            }
        });
    }

    /**
     * The app's name as the phone shows it.
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Cancels the calls started with this tag; true lets running requests be interrupted, and
     * cancelled calls need not reach their listeners.
     */
    public void cancelRequestByTag(String tag) {
        BaseHttpUtil.getClient().cancelRequestsByTAG(tag, true);
    }

    /**
     * Cancels the calls started with this context, e.g. when a screen closes.
     */
    public void cancelRequestByContext(Context context) {
        BaseHttpUtil.getClient().cancelRequests(context, true);
    }

    /**
     * One Answer for both the phone and e-mail registration, so both read "uid" the same way.
     */
    private static Answer registered(final HekrUser.RegisterListener listener) {
        return new Answer() {
            @Override
            public void on(String a) {
                listener.registerSuccess(JSON.parseObject(a).getString("uid"));
            }

            @Override
            public void fail(int code) {
                listener.registerFail(code);
            }
        };
    }

    private static Answer reset(final HekrUser.ResetPwdListener listener) {
        return new Answer() {
            @Override
            public void on(String a) {
                listener.resetSuccess();
            }

            @Override
            public void fail(int code) {
                listener.resetFail(code);
            }
        };
    }

    private static Answer changed(final HekrUser.ChangeUsernameListener listener) {
        return new Answer() {
            @Override
            public void on(String a) {
                listener.changeUsernameSuccess();
            }

            @Override
            public void fail(int code) {
                listener.changeUsernameFail(code);
            }
        };
    }

    private static Answer upgraded(final HekrUser.AccountUpgradeListener listener) {
        return new Answer() {
            @Override
            public void on(String a) {
                listener.UpgradeSuccess();
            }

            @Override
            public void fail(int code) {
                listener.UpgradeFail(code);
            }
        };
    }

    /**
     * Starts bodies that must carry the app's pid; bodies built with new JSONObject() go without
     * it.
     */
    private static JSONObject body() {
        return new JSONObject().fluentPut("pid", HekrSDK.getPid());
    }

    /**
     * A call of the signed-in user, through {@link HekrHttpUtil}. Its URL comes encoded (as every
     * URL here), so the client's own URL encoding, which would let & + # through, stays off.
     */
    private static void withToken(Context context, String tag, int verb, String url, JSONObject body, Answer answer) {
        // No upload listener, so progress reports from HekrHttpUtil are dropped.
        GetHekrDataWithTokenListener listener = listener(answer, null);
        // A null body is passed as null JSON; GET and DELETE below ignore it.
        String json = body == null ? null : body.toJSONString();
        switch (verb) {
            case GET:
                HekrHttpUtil.getDataReFreshToken(context, tag, false, url, null, listener);
                break;
            case POST:
                HekrHttpUtil.postDataReFreshToken(context, tag, url, null, json, listener);
                break;
            case PUT:
                HekrHttpUtil.putDataRefreshToken(context, tag, url, null, json, listener);
                break;
            case PATCH:
                HekrHttpUtil.patchDataToken(context, tag, url, null, json, listener);
                break;
            // Catches DELETE and any verb value not matched above.
            default:
                HekrHttpUtil.deleteDataReFreshToken(context, tag, url, null, listener);
        }
    }

    private static GetHekrDataWithTokenListener listener(final Answer answer, final HekrUser.UploadFileListener upload) {
        return new GetHekrDataWithTokenListener() {
            // Nothing to do: the token is refreshed inside HekrHttpUtil.
            @Override
            public void getToken() {
            }

            @Override
            public void getDataProgress(long done, long total) {
                // total above 0 keeps the division from failing when the size is unknown. Example:
                // 3000000 of 4000000 bytes gives 75; the long product keeps done*100 from
                // overflowing, which an int would do past about 21 million bytes.
                if (upload != null && total > 0) {
                    upload.uploadProgress((int) (done * 100 / total));
                }
            }

            @Override
            public void getDataSuccess(Object data) {
                // data is taken to be the answer's text.
                take(answer, (String) data);
            }

            @Override
            public void getDataFail(int code) {
                answer.fail(code);
            }
        };
    }

    /**
     * A call before log-in (no token), straight through {@link BaseHttpUtil}, its encoded URL as
     * it is.
     */
    private static void open(Context context, String tag, int verb, String url, JSONObject body, final Answer answer) {
        // Answers arrive on the handler's thread, and the listener is called from there.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // new String uses the platform's default charset, UTF-8 on Android; a null body
                // becomes "{}" in take.
                take(answer, body == null ? null : new String(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // The HTTP status and body become the listener's code through HekrCodeUtil, as in
                // login.
                answer.fail(HekrCodeUtil.getErrorCode(statusCode, body));
            }
        };
        // open knows only two verbs: GET, or a POST for every other value.
        if (verb == GET) {
            // The URL is already encoded, so the client's own encoding is turned off before the
            // GET.
            BaseHttpUtil.getClient().setURLEncodingEnabled(false);
            BaseHttpUtil.getDataToken(context, tag, null, url, null, handler);
        } else {
            // A null body is posted as null JSON.
            BaseHttpUtil.postDataToken(context, tag, null, url, null, body == null ? null : body.toJSONString(), handler);
        }
    }

    /**
     * Hands the answer on; one that cannot be read fails with UNKNOWN_ERROR.
     */
    private static void take(Answer answer, String data) {
        try {
            // A null body becomes "{}", so a field reader gets null fields, e.g. registered hands
            // on a null uid, instead of failing.
            answer.on(data == null ? "{}" : data);
        } catch (JSONException e) {
            // Only fastjson's JSONException is turned into a failure; any other exception from on
            // leaves this method unhandled.
            answer.fail(ConstantsUtil.ErrorCode.UNKNOWN_ERROR);
        }
    }
}
