/*
 * Holds the callback interfaces that HekrUserAction's request methods report to, each with a
 * success method and a fail(int) method. Success methods get what HekrUserAction read from the
 * cloud's answer: one field of it, a bean parsed by fastjson, or nothing. Fail methods get
 * HekrCodeUtil's code for a failed plain request, the code HekrHttpUtil passes on for a call with
 * a token, or UNKNOWN_ERROR when the answer cannot be read. GetPinCodeListener and
 * UploadFileListener each add a third method.
 */
package me.welvelor.hekrsdk.action;

import android.graphics.Bitmap;

import java.util.List;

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

/**
 * The callbacks of {@link HekrUserAction}'s calls: each hears of success with what the cloud
 * answered, or of failure with an error code (the cloud's code, -2 no network, 1 log-in ran out).
 */
public class HekrUser {

    public interface LoginListener {
        /**
         * token is read from the SDK's session after its log-in succeeds, not from the answer's
         * body.
         */
        void loginSuccess(String token);

        void loginFail(int errorCode);
    }

    public interface RegisterListener {
        /**
         * uid is the answer's "uid" field, null when the answer has none.
         */
        void registerSuccess(String uid);

        void registerFail(int errorCode);
    }

    public interface GetImgCaptchaListener {
        /**
         * Failure with UNKNOWN_ERROR also comes when the body is empty or is not a picture
         * BitmapFactory can decode.
         */
        void getImgCaptchaSuccess(Bitmap bitmap);

        void getImgCaptchaFail(int errorCode);
    }

    public interface CheckCaptcha {
        /**
         * token is the answer's "captchaToken" field; it is what getVerifyCode and
         * getVerifyCodeByEmail take as their token.
         */
        void checkCaptchaSuccess(String token);

        void checkCaptchaFail(int errorCode);
    }

    public interface GetVerifyCodeListener {
        /**
         * No data: a successful answer's body is not read.
         */
        void getVerifyCodeSuccess();

        void getVerifyCodeFail(int errorCode);
    }

    public interface CheckVerifyCodeListener {
        /**
         * The account checked, the code, the token that proves the check to the next call, and
         * when that token runs out.
         */
        void checkVerifyCodeSuccess(String account, String verifyCode, String token, String expireTime);

        void checkVerifyCodeFail(int errorCode);
    }

    public interface ResetPwdListener {
        void resetSuccess();

        void resetFail(int errorCode);
    }

    public interface ChangeUsernameListener {
        void changeUsernameSuccess();

        void changeUsernameFail(int errorCode);
    }

    public interface AccountUpgradeListener {
        /**
         * Heard by accountUpgrade and accountUpgradeByEmail alike.
         */
        void UpgradeSuccess();

        void UpgradeFail(int errorCode);
    }

    public interface OAuthLoginListener {
        /**
         * upgraded: the account has a phone number or e-mail of its own (else it wants the upgrade).
         */
        void oAuthLoginSuccess(boolean upgraded);

        void oAuthLoginFail(int errorCode);
    }

    public interface GetProfileListener {
        /**
         * The same answer is stored so that getUserCache can parse it again later.
         */
        void getProfileSuccess(ProfileBean profileBean);

        void getProfileFail(int errorCode);
    }

    public interface GetDevicesListener {
        void getDevicesSuccess(List<DeviceBean> devices);

        void getDevicesFail(int errorCode);
    }

    public interface GetFolderListsListener {
        void getSuccess(List<FolderBean> folders);

        void getFail(int errorCode);
    }

    public interface GetGroupListener {
        void getGroupSuccess(List<GroupBean> groups);

        void getGroupFail(int errorCode);
    }

    public interface DevicePutFolderListener {
        /**
         * Heard by devicesPutFolderToRoot.
         */
        void putSuccess();

        void putFail(int errorCode);
    }

    public interface DeleteFolderListener {
        void deleteSuccess();

        void deleteFail(int errorCode);
    }

    public interface BindOAuthListener {
        /**
         * HekrUserAction passes this to unbindOAuth, so bindSuccess there means the third-party
         * log-in was unbound.
         */
        void bindSuccess();

        void bindFail(int errorCode);
    }

    public interface GetOauthInfoListener {
        void getOauthInfoSuccess(List<OAuthRequestBean> requests);

        void getOauthInfoFail(int errorCode);
    }

    public interface AgreeOauthListener {
        void AgreeOauthSuccess();

        void AgreeOauthFail(int errorCode);
    }

    public interface RefuseOAuthListener {
        void refuseOauthSuccess();

        void refuseOauthFail(int errorCode);
    }

    public interface PushTagBindListener {
        void pushTagBindSuccess();

        void pushTagBindFail(int errorCode);
    }

    public interface UnPushTagBindListener {
        void unPushTagBindSuccess();

        void unPushTagBindFail(int errorCode);
    }

    public interface GetPinCodeListener {
        /**
         * pinCode is never empty here: an empty or absent "PINCode" goes to getFailInSuccess
         * instead.
         */
        void getSuccess(String pinCode);

        void getFail(int errorCode);

        /**
         * The call went through but the answer held no pin code.
         */
        void getFailInSuccess();
    }

    public interface ChangeWifiListener {
        /**
         * Success means the cloud accepted the request; how the device's change went is read with
         * getChangeWifiStatus, which reports to DeviceFeaturesListener.
         */
        void changeSuccess();

        void changeFail(int errorCode);
    }

    public interface DeviceFeaturesListener {
        void getSuccess(DeviceFeaturesBean deviceFeaturesBean);

        void getFail(int errorCode);
    }

    public interface GetWeatherListener {
        /**
         * now is the answer's "now" object and pm its "pm25" field; each is null when absent.
         */
        void getWeatherSuccess(WeatherBeanResultsNow now, String cityName, String pm);

        void getWeatherFail(int errorCode);
    }

    public interface GetAdvertisingListener {
        void getSuccess(List<AdvertisingBean> advertisings);

        void getFail(int errorCode);
    }

    /**
     * Progress comes only for uploadFile and only while the total size is known to be above 0.
     */
    public interface UploadFileListener {
        void uploadFileSuccess(FileBean fileBean);

        void uploadFileFail(int errorCode);

        /**
         * Percent sent so far.
         */
        void uploadProgress(int progress);
    }

    public interface FeedbackListener {
        void feedbackSuccess();

        void feedFail(int errorCode);
    }

    public interface SetProfileListener {
        void setProfileSuccess();

        void setProfileFail(int errorCode);
    }

    public interface RenameDeviceListener {
        void renameSuccess();

        void renameFail(int errorCode);
    }

    public interface GetOAuthListListener {
        void getOAuthListSuccess(List<OAuthListBean> grantees);

        void getOAuthListFail(int errorCode);
    }

    public interface GetQuickConfigListListener {
        void getSuccess(List<QuickConfigDeviceBean> devices);

        void getFail(int errorCode);
    }

    public interface QuickBindListener {
        /**
         * Heard by quickBind, which posts the ctrlKey to the bound-device list.
         */
        void bindSuccess();

        void bindFail(int errorCode);
    }
}
