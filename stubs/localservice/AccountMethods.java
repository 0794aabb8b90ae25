/*
 * Part of the stand-in for the app's HTTP service (see AppService): device login, server
 * addresses, registration with SMS check codes, login, password reset, the user's information and
 * logout. The SMS a user would read is printed to the console.
 */
package localservice;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountMethods {
    static final int NO_CODE = -4;
    static final int LONG_TIME = -5;
    static final int WRONG_PASS = -6;
    static final int PHONE_NUM_EXIST = -9;
    static final int WAIT_60_SECONDS = -12;
    static final int PHONE_NOT_REG = -19;
    static final int CODE_REGISTER = 1;
    static final int CODE_RESET = 2;

    /** submitUserInfo's field code of the avatar: its value is the uploaded picture's file id. */
    static final int AVATAR = 7;
    /** submitUserInfo's field codes and the keys of getUserInfo2 they change. */
    private static final String[] INFO_KEYS = {"nickName", "sex", "birthday", "height", "weight", "guoms",
            "manxb", "avatar", "userName", "bloodType", "isMarried"};

    private static class CheckCode {
        final String code;
        final int type;
        final long time;

        CheckCode(String code, int type, long time) {
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    private final AppService service;
    private final JSONObject users;
    private final Map<String, CheckCode> checkCodes = new HashMap<String, CheckCode>();
    private final SecureRandom random = new SecureRandom();

    AccountMethods(final AppService service) {
        this.service = service;
        this.users = service.data.optJSONObject("users");
        service.register("mobileRegAndLogin", r -> service.openSession(r.need("imei"), null));
        service.register("getServerAddress2", r -> serverAddresses(r));
        service.register("checkUserAccount", r -> users.has(r.need("phoneNum")) ? 1 : 0);
        service.register("sendCheckCode", r -> sendCheckCode(r.need("phoneNum"), r.body.optInt("codeType")));
        service.register("userReg", r -> userReg(r));
        service.register("userLogin", r -> userLogin(r));
        service.register("changePassWordByCode", r -> resetPassword(r));
        service.register("getUserInfo2", r -> userInfo(r.user()));
        service.register("submitUserInfo", r -> submitUserInfo(r));
        service.register("logout", r -> {
            r.user();
            service.closeSession(r.token);
            return null;
        });
    }

    private JSONArray serverAddresses(AppService.Request r) throws Exception {
        JSONArray seeded = service.data.getJSONArray("serverAddresses");
        JSONArray list = new JSONArray();
        for (int i = 0; i < seeded.length(); i++) {
            JSONObject address = new JSONObject(seeded.getJSONObject(i).toString());
            address.put("address", r.host);
            if (address.optInt("type") == 6 && service.storage != null) {
                address.put("port", service.storage.getPort());
            } else if (address.optInt("port") == 0) {
                address.put("port", service.getPort());
            }
            list.put(address);
        }
        return list;
    }

    private Object sendCheckCode(String phoneNum, int type) throws Exception {
        if (type == CODE_REGISTER && users.has(phoneNum)) {
            throw new AppService.Refusal(PHONE_NUM_EXIST);
        }
        if (type == CODE_RESET && !users.has(phoneNum)) {
            throw new AppService.Refusal(PHONE_NOT_REG);
        }
        CheckCode last = checkCodes.get(phoneNum);
        long now = System.currentTimeMillis();
        if (last != null && now - last.time < 60000) {
            throw new AppService.Refusal(WAIT_60_SECONDS);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        checkCodes.put(phoneNum, new CheckCode(code, type, now));
        service.sms.put(phoneNum, code);
        System.out.println("SMS to " + phoneNum + ": 验证码 " + code);
        return null;
    }

    /** A code is good once, for its purpose, within the minutes the data file gives. */
    private void useCheckCode(String phoneNum, String code, int type) throws Exception {
        CheckCode sent = checkCodes.get(phoneNum);
        if (sent == null || sent.type != type || !sent.code.equals(code)) {
            throw new AppService.Refusal(NO_CODE);
        }
        if (System.currentTimeMillis() - sent.time > service.data.optLong("checkCodeMinutes", 10) * 60000) {
            throw new AppService.Refusal(LONG_TIME);
        }
        checkCodes.remove(phoneNum);
    }

    private Object userReg(AppService.Request r) throws Exception {
        String phoneNum = r.need("phoneNum");
        if (users.has(phoneNum)) {
            throw new AppService.Refusal(PHONE_NUM_EXIST);
        }
        useCheckCode(phoneNum, r.need("code"), CODE_REGISTER);
        JSONObject user = new JSONObject();
        user.put("phoneNum", phoneNum);
        user.put("account", phoneNum);
        user.put("password", r.need("password"));
        user.put("nickName", "");
        users.put(phoneNum, user);
        return null;
    }

    private Object userLogin(AppService.Request r) throws Exception {
        String account = r.body.has("email") ? r.need("email") : r.need("phoneNum");
        JSONObject user = users.optJSONObject(account);
        if (user == null) {
            Iterator<String> keys = users.keys();
            while (keys.hasNext() && user == null) {
                JSONObject candidate = users.getJSONObject(keys.next());
                user = account.equals(candidate.optString("email")) ? candidate : null;
            }
        }
        if (user == null) {
            throw new AppService.Refusal(PHONE_NOT_REG);
        }
        if (!user.optString("password").equals(r.need("password"))) {
            throw new AppService.Refusal(WRONG_PASS);
        }
        String imei = r.session == null ? null : r.session.imei;
        return service.openSession(imei, user.getString("phoneNum"));
    }

    private Object resetPassword(AppService.Request r) throws Exception {
        String phoneNum = r.need("phoneNum");
        JSONObject user = users.optJSONObject(phoneNum);
        if (user == null) {
            throw new AppService.Refusal(PHONE_NOT_REG);
        }
        useCheckCode(phoneNum, r.need("code"), CODE_RESET);
        user.put("password", r.need("password"));
        return null;
    }

    private JSONObject userInfo(JSONObject user) throws Exception {
        JSONObject info = new JSONObject(user.toString());
        info.remove("password");
        return info;
    }

    private Object submitUserInfo(AppService.Request r) throws Exception {
        JSONObject user = r.user();
        int type = r.body.optInt("type", -1);
        if (type < 0 || type >= INFO_KEYS.length || !r.body.has("value")) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        String value = r.body.getString("value");
        if (type == AVATAR) {
            value = service.storage.urlOf(value);
        }
        user.put(INFO_KEYS[type], value);
        return value;
    }
}
