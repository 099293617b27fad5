/*
 * Part of the cloud stand-in (see CloudStandIn): the account service under uaa/ — picture
 * captchas, verification codes "sent" by SMS or e-mail (printed to the log), registration,
 * password reset, changing the phone number or e-mail, a third-party log-in (by the code the
 * service gave), upgrading a third-party account and unbinding a third-party log-in.
 *
 * A code is sent only with the token of a solved captcha (each captcha and token is good once);
 * codes are kept per account and type (register, resetPassword, changePhone, changeEmail), live
 * five minutes, and a new one replaces the old. Checking a code gives a token for that account and
 * type, which registration and the changes then use up. The log's lines "captcha RID: CODE" and
 * "verification code for ACCOUNT (TYPE): CODE" are where a person (or lastCode) reads them.
 */
package standin.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class UaaApi {
    private static final long CODE_LIFETIME = 5 * 60 * 1000L;
    private static final List<String> TYPES = Arrays.asList("register", "resetPassword", "changePhone", "changeEmail");
    /** The digits 0-9 drawn 3 by 5, one row per 3 bits. */
    private static final int[][] DIGITS = {{7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();
    /** Captcha codes by rid, and the tokens of solved captchas. */
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Boolean> captchaTokens = new ConcurrentHashMap<>();
    /** Live codes by "account type": the code and when it runs out. */
    private final Map<String, Code> codes = new ConcurrentHashMap<>();
    /** Tokens of checked codes: "account type" and when each runs out. */
    private final Map<String, Code> checked = new ConcurrentHashMap<>();

    private static class Code {
        final String value;
        final long expires;

        Code(String value) {
            this.value = value;
            this.expires = System.currentTimeMillis() + CODE_LIFETIME;
        }

        boolean live() {
            return expires > System.currentTimeMillis();
        }
    }

    private UaaApi(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    public static void install(CloudStandIn cloud) {
        UaaApi api = new UaaApi(cloud);
        cloud.on("GET", "uaa/images/getImgCaptcha", api::captcha);
        cloud.on("POST", "uaa/images/checkPicCaptcha", api::checkCaptcha);
        cloud.on("GET", "uaa/sms/getVerifyCode", call -> api.sendCode(call, "phoneNumber"));
        cloud.on("GET", "uaa/email/getVerifyCode", call -> api.sendCode(call, "email"));
        cloud.on("GET", "uaa/sms/checkVerifyCode", call -> api.checkCode(call, "phoneNumber"));
        cloud.on("GET", "uaa/email/checkVerifyCode", call -> api.checkCode(call, "email"));
        cloud.on("POST", "uaa/register", api::register);
        cloud.on("POST", "uaa/resetPassword", api::resetPassword);
        cloud.on("POST", "uaa/changePhoneNumber", call -> api.change(call, "phoneNumber", "changePhone"));
        cloud.on("POST", "uaa/changeEmail", call -> api.change(call, "email", "changeEmail"));
        cloud.on("POST", "uaa/accountUpgrade", api::upgrade);
        cloud.on("DELETE", "uaa/account/bind", api::unbind);
        cloud.on("POST", "uaa/oauth", api::oAuthLogin);
    }

    /**
     * The last verification code the log shows for the account, or null.
     */
    public static String lastCode(CloudStandIn cloud, String account) {
        return lastMatch(cloud, "verification code for " + Pattern.quote(account) + " \\(\\w+\\): (\\d+)");
    }

    /**
     * The code the log shows for the captcha rid, or null.
     */
    public static String captchaCode(CloudStandIn cloud, String rid) {
        return lastMatch(cloud, "captcha " + Pattern.quote(rid) + ": (\\d+)");
    }

    private static String lastMatch(CloudStandIn cloud, String regex) {
        String found = null;
        Pattern pattern = Pattern.compile(regex);
        for (String line : cloud.log) {
            Matcher m = pattern.matcher(line);
            if (m.find()) {
                found = m.group(1);
            }
        }
        return found;
    }

    /** A PNG of a new random four-digit code, black on white. */
    private Object captcha(CloudStandIn.Call call) throws Exception {
        String rid = call.query.get("rid");
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(rid, code);
        cloud.log("captcha " + rid + ": " + code);
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int col = x / scale - 1;
                int row = y / scale - 1;
                boolean ink = col >= 0 && col % 4 < 3 && row >= 0 && row < 5 && col / 4 < code.length()
                        && (DIGITS[code.charAt(col / 4) - '0'][row] >> (2 - col % 4) & 1) == 1;
                image.setRGB(x, y, ink ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new CloudStandIn.Answer(200, png.toByteArray(), "image/png");
    }

    private Object checkCaptcha(CloudStandIn.Call call) {
        JSONObject body = call.json();
        String code = captchas.remove(String.valueOf(body.getString("rid")));
        if (code == null || !code.equals(body.getString("code"))) {
            throw CloudStandIn.error(400, CloudStandIn.WRONG_CODE, "wrong captcha");
        }
        String token = UUID.randomUUID().toString();
        captchaTokens.put(token, true);
        return new JSONObject().fluentPut("captchaToken", token);
    }

    private Object sendCode(CloudStandIn.Call call, String kind) {
        String account = call.query.get(kind);
        String type = call.query.get("type");
        if (captchaTokens.remove(String.valueOf(call.query.get("token"))) == null) {
            throw CloudStandIn.error(400, CloudStandIn.WRONG_CODE, "solve a captcha first");
        }
        if (account == null || !TYPES.contains(type)) {
            throw CloudStandIn.error(400, CloudStandIn.BAD_REQUEST, "account and type are needed");
        }
        boolean exists = cloud.findAccount(account) != null;
        if ("register".equals(type) && exists) {
            throw CloudStandIn.error(400, CloudStandIn.ACCOUNT_EXISTS, "account exists");
        }
        if (!"register".equals(type) && !exists) {
            throw CloudStandIn.error(400, CloudStandIn.NO_ACCOUNT, "account does not exist");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account + " " + type, new Code(code));
        cloud.log("verification code for " + account + " (" + type + "): " + code);
        return null;
    }

    /** A live code of any type for the account gives a token for that type. */
    private Object checkCode(CloudStandIn.Call call, String kind) {
        String account = call.query.get(kind);
        for (String type : TYPES) {
            Code code = codes.get(account + " " + type);
            if (code != null && code.live() && code.value.equals(call.query.get("code"))) {
                String token = UUID.randomUUID().toString();
                Code proof = new Code(account + " " + type);
                checked.put(token, proof);
                return new JSONObject().fluentPut(kind, account).fluentPut("verifyCode", code.value).fluentPut("token", token)
                        .fluentPut("expireTime", proof.expires);
            }
        }
        throw CloudStandIn.error(400, CloudStandIn.WRONG_CODE, "wrong or stale verification code");
    }

    private Object register(CloudStandIn.Call call) {
        JSONObject body = call.json();
        String account = body.getString("email".equals(call.query.get("type")) ? "email" : "phoneNumber");
        if (account == null || cloud.findAccount(account) != null) {
            throw CloudStandIn.error(400, account == null ? CloudStandIn.BAD_REQUEST : CloudStandIn.ACCOUNT_EXISTS, "account exists");
        }
        useToken(body.getString("token"), account, "register");
        return new JSONObject().fluentPut("uid", cloud.addAccount(account, body.getString("password")).getString("uid"));
    }

    private Object resetPassword(CloudStandIn.Call call) {
        JSONObject body = call.json();
        String name = body.getString("email".equals(call.query.get("type")) ? "email" : "phoneNumber");
        JSONObject account = cloud.findAccount(name);
        if (account == null) {
            throw CloudStandIn.error(400, CloudStandIn.NO_ACCOUNT, "account does not exist");
        }
        useCode(name, "resetPassword", body.getString("verifyCode"));
        account.put("password", body.getString("password"));
        cloud.endSessions(account.getString("uid"));
        return null;
    }

    /**
     * Moves the signed-in account to a new phone number or e-mail: the token proves the check of
     * the current one's code (of type changeType), verifyCode is the new one's register code.
     */
    private Object change(CloudStandIn.Call call, String kind, String changeType) {
        JSONObject account = cloud.accounts.get(call.uid());
        JSONObject body = call.json();
        String now = String.valueOf(account.getString(kind));
        String next = body.getString(kind);
        if (next == null || cloud.findAccount(next) != null) {
            throw CloudStandIn.error(400, next == null ? CloudStandIn.BAD_REQUEST : CloudStandIn.ACCOUNT_EXISTS, "account exists");
        }
        useToken(body.getString("token"), now, changeType);
        useCode(next, "register", body.getString("verifyCode"));
        account.put(kind, next);
        cloud.log("account " + now + " is now " + next);
        return null;
    }

    /** Gives the signed-in (third-party) account a phone number or e-mail and a password. */
    private Object upgrade(CloudStandIn.Call call) {
        JSONObject account = cloud.accounts.get(call.uid());
        JSONObject body = call.json();
        String kind = "email".equals(call.query.get("type")) ? "email" : "phoneNumber";
        String name = body.getString(kind);
        if (name == null || cloud.findAccount(name) != null) {
            throw CloudStandIn.error(400, name == null ? CloudStandIn.BAD_REQUEST : CloudStandIn.ACCOUNT_EXISTS, "account exists");
        }
        useToken(body.getString("token"), name, "register");
        account.put(kind, name);
        account.put("password", body.getString("password"));
        return null;
    }

    /**
     * A third-party log-in by the code the service gave the app: the account made for that code
     * (on its first use, without a phone number or e-mail) gets a session; "upgraded" tells whether
     * it has one of them by now.
     */
    private Object oAuthLogin(CloudStandIn.Call call) {
        JSONObject body = call.json();
        if (body.getString("code") == null) {
            throw CloudStandIn.error(400, CloudStandIn.BAD_REQUEST, "a code is needed");
        }
        String id = body.getString("type") + ":" + body.getString("code");
        JSONObject account = cloud.accounts.values().stream().filter(a -> id.equals(a.getString("oauthId"))).findFirst().orElse(null);
        if (account == null) {
            account = new JSONObject().fluentPut("uid", UUID.randomUUID().toString().replace("-", "").substring(0, 20)).fluentPut("oauthId", id);
            cloud.accounts.put(account.getString("uid"), account);
            cloud.log("account " + id + " created");
        }
        return cloud.newSession(account.getString("uid")).fluentPut("upgraded", account.containsKey("phoneNumber") || account.containsKey("email"));
    }

    /** Unbinds a third-party log-in (the account's "oauth" list of types). */
    private Object unbind(CloudStandIn.Call call) {
        JSONArray oauth = cloud.accounts.get(call.uid()).getJSONArray("oauth");
        if (oauth == null || !oauth.remove(call.query.get("type"))) {
            throw CloudStandIn.error(400, CloudStandIn.BAD_REQUEST, "not bound");
        }
        return null;
    }

    private void useToken(String token, String account, String type) {
        Code proof = token == null ? null : checked.remove(token);
        if (proof == null || !proof.live() || !proof.value.equals(account + " " + type)) {
            throw CloudStandIn.error(400, CloudStandIn.WRONG_CODE, "the verification code was not checked");
        }
    }

    private void useCode(String account, String type, String value) {
        Code code = codes.get(account + " " + type);
        if (code == null || !code.live() || !code.value.equals(value)) {
            throw CloudStandIn.error(400, CloudStandIn.WRONG_CODE, "wrong or stale verification code");
        }
        codes.remove(account + " " + type);
    }
}
