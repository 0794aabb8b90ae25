/*
 * Part of the stand-in for the app's HTTP service (see AppService): doctors and pharmacists (the
 * list, counts, details, comments, following, free private-doctor signing), consult records
 * (history, details, deleting, grading and evaluating), the drugs recommended in a consult (the
 * list, details, delivery store and drugs to buy), and the dispatch service's side of a consult:
 * the dispatch stand-in (com.welvidex.netclient.ClientCommand) opens a record when a doctor takes
 * the task, closes it when the talk ends, and stores the drugs the doctor recommends.
 */
package localservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ConsultMethods {
    static final int IS_NULL = -8;
    static final int DOCTOR_CONTRACT = -31;
    static final int HAS_FAV = -39;
    static final int HAS_CANCLE_FAV = -40;
    static final int HAS_COMMENT = -41;

    private final AppService service;
    private final JSONObject data;

    ConsultMethods(AppService service) {
        this.service = service;
        this.data = service.data;
        service.page("share/consult.jsp", q -> {
            JSONObject consult = find("consults", Long.parseLong(q.get("busiId")));
            JSONObject doctor = consult == null ? null : doctor(consult.getString("account"));
            return consult == null ? null : AppService.html("咨询评价", doctor.getString("fullName") + " " + doctor.getString("title"),
                    "评分：" + consult.getInt("grade"), consult.getString("evaluation"));
        });
        service.register("searchDoctorByKey", r -> searchDoctors(r));
        service.register("searchDoctorNumByKey", r -> countDoctors(r.body.optInt("type")));
        service.register("getDoctorDetail", r -> doctorDetail(r));
        service.register("searchDoctorComment", r -> comments(r.need("account"), r.body.optLong("cmtId"), r.body.optInt("count")));
        service.register("appTwoSaveFavDoctor", r -> focus(r));
        service.register("addPrivateDoctorFreeOrder", r -> signFree(r));
        service.register("searchConsultRecordAbstract2", r -> page(consults(r), r, this::consultAbstract));
        service.register("appTwogetConsultRecordCount", r -> consults(r).length());
        service.register("appTwodelConsultRecord", r -> delete("consults", r.user(), r.need("busiid")));
        service.register("getConsultRecordDetail3", r -> consultDetail(consult(r, r.body.optLong("busiId"))));
        service.register("updateComment", r -> evaluate(r, r.body.optInt("grade"), r.body.optString("evaluate", "")));
        service.register("updateCommentNew", r -> evaluate(r, 0, r.need("evaluate")));
        service.register("searchRecommendAbstract2", r -> page(recommends(r), r, this::recommendAbstract));
        service.register("getRecommendDetail2", r -> recommendDetail(recommend(r, r.body.optLong("busiId"))));
        service.register("appTwodelRecommend", r -> delete("recommends", r.user(), r.need("rcmdId")));
        service.register("appTwogetDeliveryInfo", r -> deliveryInfo(recommend(r, r.body.optLong("busiid"))));
        service.register("appTwogetDrugToBuy", r -> recommend(r, r.body.optLong("busiid")).getJSONArray("drugs"));
        service.register("dispatchStartConsult", r -> startConsult(r));
        service.register("dispatchEndConsult", r -> endConsult(r.body.optLong("busiId"), r.body.optBoolean("talked")));
        service.register("dispatchRecommend", r -> storeRecommend(r));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String phone(AppService.Request r) {
        return r.session == null ? null : r.session.phoneNum;
    }

    /** A doctor or pharmacist of the consult list, or a private doctor. */
    private JSONObject doctor(String account) throws Exception {
        JSONArray doctors = data.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("account").equals(account)) {
                return doctors.getJSONObject(i);
            }
        }
        if (data.getJSONObject("privateDoctors").has(account)) {
            return data.getJSONObject("privateDoctors").getJSONObject(account);
        }
        throw new AppService.Refusal(IS_NULL);
    }

    /** The doctors a user follows, kept with the user (MyCenterMethods lists them). */
    private JSONArray favs(String phone) throws Exception {
        JSONObject user = data.getJSONObject("users").getJSONObject(phone);
        if (!user.has("favDoctors")) {
            user.put("favDoctors", new JSONArray());
        }
        return user.getJSONArray("favDoctors");
    }

    private static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private boolean signed(String phone, String account) throws Exception {
        JSONArray signs = data.getJSONArray("doctorSigns");
        for (int i = 0; i < signs.length(); i++) {
            JSONObject sign = signs.getJSONObject(i);
            if (sign.getString("user").equals(phone) && sign.getString("account").equals(account)) {
                return true;
            }
        }
        return false;
    }

    /** The doctor as the user sees it: followed or not, signed as private doctor or not. */
    private JSONObject doctorFor(JSONObject doctor, String phone) throws Exception {
        JSONObject copy = new JSONObject(doctor.toString());
        String account = doctor.getString("account");
        copy.put("isFav", phone != null && indexOf(favs(phone), account) >= 0 ? 1 : 0);
        copy.put("signStatus", phone != null && signed(phone, account) ? 1 : 0);
        int comments = 0;
        JSONArray all = data.getJSONArray("doctorComments");
        for (int i = 0; i < all.length(); i++) {
            comments += all.getJSONObject(i).getString("account").equals(account) ? 1 : 0;
        }
        copy.put("cmtCount", comments);
        copy.put("focusNum", MyCenterMethods.followers(data, 1, account));
        if (!copy.has("grade")) {
            copy.put("grade", PrivateDoctorMethods.grade(data, account));
        }
        return copy;
    }

    /** Doctors of the type asked (0 for all) and of the platform asked, free ones first. */
    private List<JSONObject> doctors(int type, String platId) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray doctors = data.getJSONArray("doctors");
        for (int status = 0; status <= 2; status++) {
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                if (d.getInt("status") == status && (type == 0 || d.getInt("type") == type)
                        && (platId.isEmpty() || d.getString("platId").equals(platId))) {
                    list.add(d);
                }
            }
        }
        return list;
    }

    private JSONArray searchDoctors(AppService.Request r) throws Exception {
        List<JSONObject> list = doctors(r.body.optInt("type"), r.body.optString("platId", ""));
        JSONArray result = new JSONArray();
        for (JSONObject d : list) {
            result.put(doctorFor(d, phone(r)));
        }
        return page(result, r, null);
    }

    private JSONObject countDoctors(int type) throws Exception {
        List<JSONObject> list = doctors(type, "");
        int free = 0;
        for (JSONObject d : list) {
            free += d.getInt("status") == 0 ? 1 : 0;
        }
        return new JSONObject().put("allDoctor", list.size()).put("freeDoctor", free);
    }

    private JSONObject doctorDetail(AppService.Request r) throws Exception {
        return doctorFor(doctor(r.need("account")), phone(r));
    }

    /** A doctor's comments, newest first, older than cmtId when it is not 0, at most count. */
    private JSONArray comments(String account, long cmtId, int count) throws Exception {
        JSONArray all = data.getJSONArray("doctorComments");
        JSONArray result = new JSONArray();
        for (int i = all.length() - 1; i >= 0 && result.length() < count; i--) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("account").equals(account) && (cmtId == 0 || c.getLong("cmtId") < cmtId)) {
                result.put(c);
            }
        }
        return result;
    }

    /** Type 1 follows, 2 stops following; following twice or stopping twice is refused. */
    private Object focus(AppService.Request r) throws Exception {
        String phone = r.user().getString("phoneNum");
        JSONObject doctor = doctor(r.need("account"));
        JSONArray favs = favs(phone);
        int index = indexOf(favs, doctor.getString("account"));
        if (r.body.optInt("type") == 1) {
            if (index >= 0) {
                throw new AppService.Refusal(HAS_FAV);
            }
            favs.put(doctor.getString("account"));
        } else {
            if (index < 0) {
                throw new AppService.Refusal(HAS_CANCLE_FAV);
            }
            favs.remove(index);
        }
        return null;
    }

    /** A user signs a doctor as private doctor once. */
    private Object signFree(AppService.Request r) throws Exception {
        String phone = r.user().getString("phoneNum");
        String account = doctor(r.need("account")).getString("account");
        if (signed(phone, account)) {
            throw new AppService.Refusal(DOCTOR_CONTRACT);
        }
        data.getJSONArray("doctorSigns").put(new JSONObject().put("user", phone).put("account", account)
                .put("ucode", r.need("ucode")));
        return null;
    }

    interface Shape {
        JSONObject of(JSONObject item) throws Exception;
    }

    /** Page "page" (from 1) of "rows" items, each in the given shape (or as it is). */
    private JSONArray page(JSONArray all, AppService.Request r, Shape shape) throws Exception {
        int rows = r.body.optInt("rows");
        int from = (r.body.optInt("page", 1) - 1) * rows;
        JSONArray result = new JSONArray();
        for (int i = Math.max(0, from); i < all.length() && i < from + rows; i++) {
            result.put(shape == null ? all.getJSONObject(i) : shape.of(all.getJSONObject(i)));
        }
        return result;
    }

    /** The user's consults that ended and that the user did not delete, newest first. */
    private JSONArray consults(AppService.Request r) throws Exception {
        String phone = r.user().getString("phoneNum");
        JSONArray all = data.getJSONArray("consults");
        JSONArray result = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("user").equals(phone) && !c.getString("endTime").isEmpty() && !c.optBoolean("deleted")) {
                result.put(c);
            }
        }
        return result;
    }

    private JSONObject consult(AppService.Request r, long busiId) throws Exception {
        JSONArray mine = consults(r);
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getLong("busiId") == busiId) {
                return mine.getJSONObject(i);
            }
        }
        throw new AppService.Refusal(IS_NULL);
    }

    private JSONObject find(String key, long busiId) throws Exception {
        JSONArray all = data.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("busiId") == busiId) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject withDoctor(JSONObject consult, String... keys) throws Exception {
        JSONObject result = new JSONObject();
        for (String key : keys) {
            result.put(key, consult.get(key));
        }
        JSONObject doctor = doctor(consult.getString("account"));
        for (String key : new String[] {"account", "fullName", "title", "dpmtName", "avatar", "hospName"}) {
            result.put(key, doctor.get(key));
        }
        return result;
    }

    private JSONObject consultAbstract(JSONObject consult) throws Exception {
        return withDoctor(consult, "busiId", "startTime", "endTime");
    }

    private JSONObject consultDetail(JSONObject consult) throws Exception {
        JSONObject result = withDoctor(consult, "busiId", "startTime", "endTime", "symptom", "syptmFlag", "record",
                "pharmAdvice", "evaluation", "pharmReply");
        result.put("grade", String.valueOf(consult.getInt("grade")));
        result.put("list", consult.getJSONArray("pictures"));
        JSONObject recommend = find("recommends", consult.getLong("busiId"));
        result.put("drugs", recommend == null ? new JSONArray() : recommend.getJSONArray("drugs"));
        return result;
    }

    /**
     * updateComment grades a consult (once) and may evaluate it; updateCommentNew evaluates it
     * (once). An evaluation becomes one of the doctor's comments. updateComment answers the path
     * of the page that shares the result.
     */
    private Object evaluate(AppService.Request r, int grade, String evaluation) throws Exception {
        JSONObject consult = consult(r, r.body.optLong("busiId"));
        if (grade > 0 ? consult.getInt("grade") > 0 : !consult.getString("evaluation").isEmpty()) {
            throw new AppService.Refusal(HAS_COMMENT);
        }
        if (grade > 0) {
            consult.put("grade", grade);
        }
        if (!evaluation.isEmpty()) {
            consult.put("evaluation", evaluation);
            JSONArray comments = data.getJSONArray("doctorComments");
            long id = comments.length() == 0 ? 1 : comments.getJSONObject(comments.length() - 1).getLong("cmtId") + 1;
            comments.put(new JSONObject().put("cmtId", id).put("account", consult.getString("account"))
                    .put("user", consult.getString("user")).put("userName", r.user().optString("nickName", ""))
                    .put("content", evaluation).put("reply", "").put("date", now()).put("grade", consult.getInt("grade")));
        }
        return grade > 0 ? "share/consult.jsp?busiId=" + consult.getLong("busiId") : null;
    }

    /** Deletes the user's records whose ids are listed, comma-separated; others are left. */
    private Object delete(String key, JSONObject user, String ids) throws Exception {
        for (String id : ids.split(",")) {
            JSONObject item = id.trim().matches("\\d+") ? find(key, Long.parseLong(id.trim())) : null;
            if (item != null && find("consults", item.getLong("busiId")).getString("user").equals(user.getString("phoneNum"))) {
                item.put("deleted", true);
                if (key.equals("consults")) {
                    TabMethods.removeRecords(service, user, item.getLong("busiId"), 1, 2, 6);
                }
            }
        }
        return null;
    }

    /** The drugs recommended to the user, newest first. */
    private JSONArray recommends(AppService.Request r) throws Exception {
        String phone = r.user().getString("phoneNum");
        JSONArray all = data.getJSONArray("recommends");
        JSONArray result = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject recommend = all.getJSONObject(i);
            if (find("consults", recommend.getLong("busiId")).getString("user").equals(phone) && !recommend.optBoolean("deleted")) {
                result.put(recommend);
            }
        }
        return result;
    }

    private JSONObject recommend(AppService.Request r, long busiId) throws Exception {
        JSONArray mine = recommends(r);
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getLong("busiId") == busiId) {
                return mine.getJSONObject(i);
            }
        }
        throw new AppService.Refusal(IS_NULL);
    }

    private JSONObject recommendAbstract(JSONObject recommend) throws Exception {
        return new JSONObject().put("busiId", recommend.getLong("busiId")).put("startTime", recommend.getString("startTime"))
                .put("drugs", recommend.getJSONArray("drugs"));
    }

    private JSONObject recommendDetail(JSONObject recommend) throws Exception {
        JSONObject consult = find("consults", recommend.getLong("busiId"));
        JSONObject result = withDoctor(consult, "busiId", "symptom", "syptmFlag");
        JSONObject store = recommend.getJSONObject("store");
        return result.put("startTime", recommend.getString("startTime")).put("custAddr", recommend.getString("custAddr"))
                .put("storeName", store.getString("storeName")).put("type", store.getInt("type"))
                .put("drugs", recommend.getJSONArray("drugs"));
    }

    private JSONObject deliveryInfo(JSONObject recommend) throws Exception {
        JSONObject store = recommend.getJSONObject("store");
        return new JSONObject().put("counsultLongitude", recommend.getDouble("custLongitude"))
                .put("counsultLatitude", recommend.getDouble("custLatitude"))
                .put("counsultAddress", recommend.getString("custAddr"))
                .put("drogStoreLongitude", store.getDouble("longitude")).put("drogStoreLatitude", store.getDouble("latitude"))
                .put("drogStoreName", store.getString("storeName")).put("drogStoreAddress", store.getString("storeAddress"))
                .put("storeId", store.getLong("storeId")).put("type", store.getInt("type")).put("status", store.getInt("status"));
    }

    /** A doctor took a user's consult: a new record, not yet ended. Answers its id. */
    private long startConsult(AppService.Request r) throws Exception {
        JSONArray all = data.getJSONArray("consults");
        long id = all.length() == 0 ? 1 : all.getJSONObject(all.length() - 1).getLong("busiId") + 1;
        all.put(new JSONObject().put("busiId", id).put("user", r.need("user"))
                .put("account", doctor(r.need("account")).getString("account")).put("startTime", now()).put("endTime", "")
                .put("symptom", "").put("syptmFlag", "").put("record", "").put("pharmAdvice", "").put("grade", 0)
                .put("evaluation", "").put("pharmReply", "").put("pictures", new JSONArray()));
        return id;
    }

    /** A talk that took place ends its record; a consult that never came to talk leaves none. */
    private Object endConsult(long busiId, boolean talked) throws Exception {
        JSONObject consult = find("consults", busiId);
        if (consult == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        if (talked) {
            consult.put("endTime", now());
            JSONObject doctor = doctor(consult.getString("account"));
            doctor.put("busiCount", doctor.getInt("busiCount") + 1);
            int type = doctor.getInt("type");
            TabMethods.addRecord(service, data.getJSONObject("users").getJSONObject(consult.getString("user")), type, busiId,
                    type == 2 ? "药师咨询" : "医生咨询", doctor.getString("fullName"), consult.getString("endTime"));
        } else {
            consult.put("deleted", true);
        }
        return null;
    }

    private static int indexOfId(JSONArray array, long busiId) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong("busiId") == busiId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The drugs a doctor recommended in a consult, as the dispatch service hands them on (command
     * 5019): the store "id|name|latitude|longitude|address|type|status", then one line a drug
     * "id|name|spec|company|count|price|picture|otc|…|approval number"; with the user's place.
     */
    private Object storeRecommend(AppService.Request r) throws Exception {
        long busiId = r.body.optLong("busiId");
        if (find("consults", busiId) == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        String[] lines = r.need("data").split("\n");
        String[] s = lines[0].split("\\|", -1);
        JSONObject store = new JSONObject().put("storeId", Long.parseLong(s[0])).put("storeName", s[1])
                .put("latitude", Double.parseDouble(s[2])).put("longitude", Double.parseDouble(s[3])).put("storeAddress", s[4])
                .put("type", Integer.parseInt(s[5])).put("status", Integer.parseInt(s[6]));
        JSONArray drugs = new JSONArray();
        for (int i = 1; i < lines.length; i++) {
            String[] d = lines[i].split("\\|", -1);
            drugs.put(new JSONObject().put("drugId", Long.parseLong(d[0])).put("drugName", d[1]).put("spec", d[2])
                    .put("company", d[3]).put("drugNum", Integer.parseInt(d[4])).put("price", Double.parseDouble(d[5]))
                    .put("drugPic", d[6]).put("otc", Integer.parseInt(d[7])).put("apprNumber", d.length > 9 ? d[9] : ""));
        }
        JSONArray all = data.getJSONArray("recommends");
        int old = indexOfId(all, busiId);
        if (old >= 0) {
            all.remove(old);
        }
        all.put(new JSONObject().put("busiId", busiId).put("startTime", now())
                .put("custAddr", r.body.optString("address", "")).put("custLongitude", r.body.optDouble("longitude", 0))
                .put("custLatitude", r.body.optDouble("latitude", 0)).put("store", store).put("drugs", drugs));
        return null;
    }
}
