/*
 * Part of the stand-in for the app's HTTP service (see AppService): what the "my" screens ask for
 * besides the account: the client version and its package, the promotion page and its records,
 * feedback, the user's favourite doctors, hospitals and stores, and the test upload of a file.
 */
package localservice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class MyCenterMethods {
    static final int IS_NULL = -8;
    static final int USER_BIND = -18;
    static final int PHONE_NOT_REG = -19;
    /** appTwoQueryFav's types and the user's lists of favourites they read. */
    private static final String[] FAV_KEYS = {null, "favDoctors", "favHospitals", "favStores"};
    private static final String[] FAV_ITEMS = {null, "doctors", "hospitals", "stores"};
    private static final String[] FAV_IDS = {null, "account", "hospitalId", "storeid"};

    private final AppService service;
    private final JSONObject data;
    private final JSONObject users;

    MyCenterMethods(final AppService service) throws Exception {
        this.service = service;
        this.data = service.data;
        this.users = data.optJSONObject("users");
        Iterator<String> types = data.getJSONObject("clientVersions").keys();
        while (types.hasNext()) {
            JSONObject version = data.getJSONObject("clientVersions").getJSONObject(types.next());
            service.serve(version.getString("url"), ("package " + version.getString("versionName")).getBytes(StandardCharsets.UTF_8));
        }
        service.page("hospitalInfo.jsp", q -> {
            JSONObject hospital = AppService.entry(data.getJSONArray("hospitals"), "hospitalId", Long.parseLong(q.get("id")));
            return AppService.html(hospital.getString("cnName"), "地址：" + hospital.getString("addr"),
                    "粉丝 " + followers(data, 2, hospital.getString("hospitalId")));
        });
        service.register("getClientVersion", r -> clientVersion(r.body.optInt("type")));
        service.register("appTwoGetPromotion", r -> promoted(r.user().getString("phoneNum")));
        service.register("appTwoSaveUserPromotionInfo", r -> promote(r));
        service.register("uploadAdvice", r -> feedback(r));
        service.register("getFeedbackList", r -> feedbackList(r));
        service.register("appTwoQueryFav", r -> favourites(r.user(), r.body.optInt("type")));
        service.register("uploadFile", r -> service.storage.urlOf(r.need("file")));
    }

    private JSONObject clientVersion(int type) throws Exception {
        JSONObject version = data.getJSONObject("clientVersions").optJSONObject(String.valueOf(type));
        if (version == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        return version;
    }

    /** How many users the given user has promoted. */
    private int promoted(String phoneNum) throws Exception {
        int count = 0;
        Iterator<String> keys = users.keys();
        while (keys.hasNext()) {
            count += phoneNum.equals(users.getJSONObject(keys.next()).optString("promoter")) ? 1 : 0;
        }
        return count;
    }

    /** The logged-in user ("oldPhone") promotes a registered user not yet promoted ("newPhone"). */
    private Object promote(AppService.Request r) throws Exception {
        JSONObject user = r.user();
        if (!user.getString("phoneNum").equals(r.need("oldPhone"))) {
            throw new AppService.Refusal(AppService.NO_AUTH);
        }
        JSONObject promoted = users.optJSONObject(r.need("newPhone"));
        if (promoted == null) {
            throw new AppService.Refusal(PHONE_NOT_REG);
        }
        if (promoted == user || promoted.has("promoter")) {
            throw new AppService.Refusal(USER_BIND);
        }
        promoted.put("promoter", user.getString("phoneNum"));
        return null;
    }

    /** Feedback belongs to the user, or to the device when no user has logged in. */
    private static String owner(AppService.Request r) throws Exception {
        if (r.session == null) {
            throw new AppService.Refusal(AppService.NO_LOGIN);
        }
        return r.session.phoneNum != null ? r.session.phoneNum : r.session.imei;
    }

    private Object feedback(AppService.Request r) throws Exception {
        JSONObject item = new JSONObject();
        item.put("owner", owner(r));
        item.put("suggest", r.need("advice"));
        item.put("contactInfo", r.body.optString("contactInfo"));
        item.put("suggestTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        data.getJSONArray("feedback").put(item);
        return null;
    }

    /** The owner's feedback, newest first. */
    private JSONArray feedbackList(AppService.Request r) throws Exception {
        String owner = owner(r);
        JSONArray all = data.getJSONArray("feedback");
        JSONArray list = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (owner.equals(all.getJSONObject(i).optString("owner"))) {
                list.put(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The doctors (1), hospitals (2) or stores (3) the user follows, each with its follower count. */
    private JSONArray favourites(JSONObject user, int type) throws Exception {
        if (type < 1 || type >= FAV_KEYS.length) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        JSONArray items = data.getJSONArray(FAV_ITEMS[type]);
        JSONArray list = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            String id = item.optString(FAV_IDS[type]);
            if (follows(user, type, id)) {
                item.put("focusNum", followers(data, type, id));
                item.put("isFav", 1);
                list.put(item);
            }
        }
        return list;
    }

    /** How many users follow the doctor (1), hospital (2) or store (3) with the given id. */
    static int followers(JSONObject data, int type, String id) throws Exception {
        JSONObject users = data.getJSONObject("users");
        int count = 0;
        Iterator<String> keys = users.keys();
        while (keys.hasNext()) {
            count += follows(users.getJSONObject(keys.next()), type, id) ? 1 : 0;
        }
        return count;
    }

    static boolean follows(JSONObject user, int type, String id) throws Exception {
        JSONArray fav = user.optJSONArray(FAV_KEYS[type]);
        for (int i = 0; fav != null && i < fav.length(); i++) {
            if (fav.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }
}
