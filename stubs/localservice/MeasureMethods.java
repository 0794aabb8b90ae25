/*
 * Part of the stand-in for the app's HTTP service (see AppService): the user's measurements (blood
 * pressure, heart rate and ECG values handed over by the measuring app), their details with a
 * doctor's advice, the family numbers with the blood pressure
 * alarm, and the friends ("关心的人") whose measurements the user may see.
 */
package localservice;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class MeasureMethods {
    static final int IS_NULL = -8;
    static final int PHONE_NOT_REG = -19;
    static final int SAME_PHONE_NUM = -27;
    static final int FRIEND_REPEAT = -28;
    static final int MEASURE_FAIL = -36;

    /** The keys of submitMeasure's body that are stored under the same name. */
    private static final String[] MEASURE_KEYS = {"age", "hbp", "lbp", "pr", "measureAge", "unitType", "longitude",
            "latitude", "ansBal", "addr", "vlf", "lf", "hf", "tp", "tps", "tpd", "sdnn"};

    private final AppService service;
    private final JSONObject users;
    private final JSONArray records;

    MeasureMethods(final AppService service) {
        this.service = service;
        this.users = service.data.optJSONObject("users");
        this.records = service.data.optJSONArray("measureRecords");
        service.page("measureShare.jsp", q -> {
            JSONObject record = AppService.entry(records, "measureId", Long.parseLong(q.get("measureId")));
            return AppService.html("血压测量", values(record), record.getString("measureTime"));
        });
        service.register("submitMeasure", r -> submitMeasure(r));
        service.register("searchRecentMeasureRecord", r -> recent(r.user()));
        service.register("searchHistoryMeasureRecord", r -> month(r.user().getString("phoneNum"), r.need("measureTime")));
        service.register("searchFriendHistoryMeasureRecord", r -> month(friend(r.user(), r.need("account")).getString("account"), r.need("date")));
        service.register("getMeasureDetail2", r -> record(r.user(), r.body.optLong("measureId")));
        service.register("getMeasureECG", r -> record(r.user(), r.body.optLong("measureId")).optString("rawData"));
        service.register("getMeasureDetail", r -> detail(r.user(), r.body.optLong("measureId")));
        service.register("getKinshipInfo", r -> kinship(r.user()));
        service.register("saveKinshipInfo", r -> saveKinship(r));
        service.register("getFriend", r -> friends(r.user()));
        service.register("getAssignUserInfo", r -> {
            r.user();
            return publicInfo(user(r.need("account")));
        });
        service.register("addFriend", r -> addFriend(r.user(), r.need("account")));
        service.register("delFriend", r -> {
            friend(r.user(), r.need("account"));
            service.userList("friends", r.user()).remove(index(r.user(), r.need("account")));
            return null;
        });
        service.register("updataFriendRemark", r -> {
            friend(r.user(), r.need("account")).put("remark", r.body.optString("remark"));
            return null;
        });
    }

    /**
     * Stores a measurement the measuring app made and answers its id, whether the user may still
     * sign a private doctor for free (no doctor signed yet) and the page that shares it. A
     * measurement without both pressures and the pulse, or with the lower pressure not below the
     * upper one, is invalid.
     */
    private Object submitMeasure(AppService.Request r) throws Exception {
        JSONObject user = r.user();
        JSONObject body = r.body;
        if (body.optInt("hbp") <= 0 || body.optInt("lbp") <= 0 || body.optInt("pr") <= 0
                || body.optInt("lbp") >= body.optInt("hbp")) {
            throw new AppService.Refusal(MEASURE_FAIL);
        }
        long id = 0;
        for (int i = 0; i < records.length(); i++) {
            id = Math.max(id, records.getJSONObject(i).getLong("measureId"));
        }
        JSONObject record = new JSONObject();
        record.put("measureId", id + 1);
        record.put("phoneNum", user.getString("phoneNum"));
        record.put("measureTime", r.need("measureTimeString"));
        record.put("rawData", body.optString("ecgDataWwz"));
        for (String key : MEASURE_KEYS) {
            record.putOpt(key, body.opt(key));
        }
        records.put(record);
        TabMethods.addRecord(service, user, 3, id + 1, "血压测量", values(record), record.getString("measureTime"));
        boolean signed = false;
        JSONArray doctors = (JSONArray) service.call("getPrivateDoctorOrderAbstract", r);
        for (int i = 0; i < doctors.length(); i++) {
            signed |= doctors.getJSONObject(i).optInt("signStatus") == 1;
        }
        return new JSONObject().put("measureId", id + 1).put("signCon", !signed)
                .put("shareUrl", "measureShare.jsp?measureId=" + (id + 1));
    }

    private static String values(JSONObject record) {
        return String.format("收缩压%d 舒张压%d 心率%d", record.optInt("hbp"), record.optInt("lbp"), record.optInt("pr"));
    }

    /** The user's latest measurements, the newest first, as many as the data file gives. */
    private JSONArray recent(JSONObject user) throws Exception {
        List<JSONObject> list = of(user.getString("phoneNum"), "");
        JSONArray answer = new JSONArray();
        for (int i = list.size() - 1; i >= 0 && answer.length() < service.data.optInt("recentMeasureCount", 10); i--) {
            answer.put(list.get(i));
        }
        return answer;
    }

    /** Someone's measurements of one month ("yyyy-MM"), in the order they were made. */
    private JSONArray month(String phoneNum, String month) throws Exception {
        return new JSONArray(of(phoneNum, month + "-"));
    }

    private List<JSONObject> of(String phoneNum, String timePrefix) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("phoneNum").equals(phoneNum) && record.getString("measureTime").startsWith(timePrefix)) {
                list.add(record);
            }
        }
        list.sort((a, b) -> a.optString("measureTime").compareTo(b.optString("measureTime")));
        return list;
    }

    /** A measurement of the user or of one of the user's friends. */
    private JSONObject record(JSONObject user, long id) throws Exception {
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            String owner = record.getString("phoneNum");
            if (record.getLong("measureId") == id && (owner.equals(user.getString("phoneNum")) || index(user, owner) >= 0)) {
                return record;
            }
        }
        throw new AppService.Refusal(IS_NULL);
    }

    /** The measurement with the advice of the doctor it was shown to, in one object. */
    private JSONObject detail(JSONObject user, long id) throws Exception {
        JSONObject detail = new JSONObject(record(user, id).toString());
        JSONObject advice = detail.optJSONObject("advice");
        if (advice != null) {
            Iterator<String> keys = advice.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                detail.put(key, advice.get(key));
            }
        }
        detail.remove("advice");
        return detail;
    }

    private JSONObject kinship(JSONObject user) throws Exception {
        JSONObject all = service.data.getJSONObject("kinship");
        JSONObject info = all.optJSONObject(user.getString("phoneNum"));
        return info != null ? info : new JSONObject(service.data.getJSONObject("kinshipDefault").toString());
    }

    private Object saveKinship(AppService.Request r) throws Exception {
        JSONObject info = new JSONObject(r.body.toString());
        info.remove("tokenId");
        service.data.getJSONObject("kinship").put(r.user().getString("phoneNum"), info);
        return null;
    }

    private JSONObject user(String phoneNum) throws Exception {
        JSONObject user = users.optJSONObject(phoneNum);
        if (user == null) {
            throw new AppService.Refusal(PHONE_NOT_REG);
        }
        return user;
    }

    private JSONObject publicInfo(JSONObject user) throws Exception {
        JSONObject info = new JSONObject(user.toString());
        info.remove("password");
        return info;
    }

    /** The user's friends, each shown under the remark the user gave, else under the nickname. */
    private JSONArray friends(JSONObject user) throws Exception {
        JSONArray list = service.userList("friends", user);
        JSONArray answer = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject info = publicInfo(user(list.getJSONObject(i).getString("account")));
            String remark = list.getJSONObject(i).optString("remark");
            if (!remark.isEmpty()) {
                info.put("nickName", remark);
            }
            answer.put(info);
        }
        return answer;
    }

    private int index(JSONObject user, String account) throws Exception {
        JSONArray list = service.userList("friends", user);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("account").equals(account)) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject friend(JSONObject user, String account) throws Exception {
        int i = index(user, account);
        if (i < 0) {
            throw new AppService.Refusal(IS_NULL);
        }
        return service.userList("friends", user).getJSONObject(i);
    }

    private Object addFriend(JSONObject user, String account) throws Exception {
        if (account.equals(user.getString("phoneNum"))) {
            throw new AppService.Refusal(SAME_PHONE_NUM);
        }
        user(account);
        if (index(user, account) >= 0) {
            throw new AppService.Refusal(FRIEND_REPEAT);
        }
        service.userList("friends", user).put(new JSONObject().put("account", account).put("remark", ""));
        return null;
    }
}
