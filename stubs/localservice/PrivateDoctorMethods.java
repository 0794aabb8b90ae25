/*
 * Part of the stand-in for the app's HTTP service (see AppService): private doctors. The doctors
 * who sign as private doctors, their plans and their grades from the comments (which ConsultMethods serves), the user's contracts (signing, paying
 * through a WeChat pre-order, changing the doctor once, deleting), and what the doctors send the
 * user: health assessments and recommendations. A WeChat trade is paid only when WeChat's server
 * says so, which nothing here does: the trades stay unpaid.
 */
package localservice;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PrivateDoctorMethods {
    static final int FAIL = -1;
    static final int IS_NULL = -8;
    static final int CONTRACT_OVER = -30;
    static final int DOCTOR_CONTRACT = -31;
    static final int CONTRACT_VALID = -35;
    static final int ORDER_TYPE_DOCTOR = 2;
    /** Sign status: 1 valid, 2 expired, 99 not paid (3, terminated, the service here never sets). */
    static final int VALID = 1, EXPIRED = 2, UNPAID = 99;

    private final AppService service;
    private final JSONObject doctors;
    private final JSONArray plans;
    private final JSONArray signs;

    PrivateDoctorMethods(final AppService service) throws Exception {
        this.service = service;
        JSONObject data = service.data;
        doctors = data.getJSONObject("privateDoctors");
        plans = data.getJSONArray("privateDoctorPlans");
        signs = data.getJSONArray("privateDoctorSigns");
        if (!data.has("wxTrades")) {
            data.put("wxTrades", new JSONObject());
        }
        // A seeded contract started the given days before today.
        for (int i = 0; i < signs.length(); i++) {
            JSONObject sign = signs.getJSONObject(i);
            if (sign.has("startDaysAgo")) {
                start(sign, LocalDate.now().minusDays(sign.getInt("startDaysAgo")));
            }
        }
        service.page("doctorRecommend.jsp", q -> {
            JSONObject item = AppService.entry(data.getJSONArray("doctorRecommends"), "id", Long.parseLong(q.get("id")));
            return AppService.html(item.getString("title"), item.getString("content"), item.getString("doctorName") + " " + item.getString("time"));
        });
        service.register("getPrivateDoctorAbstract", r -> doctorList(r));
        service.register("getPrivateDoctorPlan", r -> planList(r.body.optInt("type")));
        service.register("getPrivateDoctorOrderAbstract", r -> signList(r, false));
        service.register("getPrivateDoctorOrderAbstract2", r -> signList(r, true));
        service.register("getPrivateDoctorOrderDetail", r -> {
            JSONObject sign = findSign(phone(r), r.body.optLong("signId"));
            return sign == null ? null : detail(sign);
        });
        service.register("addPrivateDoctorOrder", r -> addOrder(r));
        service.register("replacePrivateDoctorOrder", r -> replaceDoctor(r));
        service.register("deleteDoctorSign", r -> deleteSign(r));
        service.register("prePay", r -> prePay(r));
        service.register("payCallBack", r -> payStatus(r));
        service.register("getHealthAssessAbst", r -> page(mine("healthAssess", phone(r)), r, "id", "title", "time",
                "doctorName", "content", "grade", "color", "type"));
        service.register("getHealthAssessDetail", r -> assessDetail(r));
        service.register("getDoctorRecommend", r -> recommends(r));
    }

    private String phone(AppService.Request r) throws Exception {
        return r.user().getString("phoneNum");
    }

    private JSONObject doctor(String account) throws Exception {
        JSONObject doctor = doctors.optJSONObject(account);
        if (doctor == null || doctor.optInt("privateDoctor") != 1) {
            throw new AppService.Refusal(IS_NULL);
        }
        return doctor;
    }

    private JSONObject plan(String id) throws Exception {
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getString("id").equals(id)) {
                return plans.getJSONObject(i);
            }
        }
        throw new AppService.Refusal(IS_NULL);
    }

    private void start(JSONObject sign, LocalDate day) throws Exception {
        sign.put("startTime", day.toString());
        sign.put("endTime", day.plusDays(plan(sign.getString("planId")).getInt("expires")).toString());
    }

    private int status(JSONObject sign) {
        if (!sign.optBoolean("paid")) {
            return UNPAID;
        }
        return LocalDate.now().isAfter(LocalDate.parse(sign.optString("endTime"))) ? EXPIRED : VALID;
    }

    /** The user's contract with a doctor that is valid or waiting to be paid, or null. */
    private JSONObject openSign(String phone, String account) throws Exception {
        for (JSONObject sign : mine("privateDoctorSigns", phone)) {
            int status = status(sign);
            if (sign.getString("account").equals(account) && (status == VALID || status == UNPAID)) {
                return sign;
            }
        }
        return null;
    }

    private JSONObject findSign(String phone, long signId) throws Exception {
        for (JSONObject sign : mine("privateDoctorSigns", phone)) {
            if (sign.getLong("signId") == signId) {
                return sign;
            }
        }
        return null;
    }

    /** The entries of a list in the data that belong to the user, newest (last added) first. */
    private List<JSONObject> mine(String key, String phone) throws Exception {
        JSONArray all = service.data.getJSONArray(key);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("phoneNum").equals(phone)) {
                list.add(all.getJSONObject(i));
            }
        }
        return list;
    }

    private JSONArray doctorList(AppService.Request r) throws Exception {
        String phone = r.session != null && r.session.phoneNum != null ? r.session.phoneNum : null;
        JSONArray list = new JSONArray();
        Iterator<String> accounts = doctors.keys();
        while (accounts.hasNext()) {
            String account = accounts.next();
            JSONObject doctor = doctors.getJSONObject(account);
            if (doctor.optInt("privateDoctor") != 1) {
                continue;
            }
            JSONObject item = copy(doctor, "account", "fullName", "title", "dpmtName", "type", "profile", "avatar",
                    "status", "busiCount");
            item.put("focusNum", MyCenterMethods.followers(service.data, 1, account));
            item.put("grade", grade(service.data, account));
            JSONObject sign = phone == null ? null : openSign(phone, account);
            item.put("signStatus", sign == null ? 0 : status(sign));
            list.put(item);
        }
        return list;
    }

    /** A doctor's grade: the mean of the grades in the comments on the doctor, 0 without any. */
    static double grade(JSONObject data, String account) throws Exception {
        JSONArray comments = data.getJSONArray("doctorComments");
        double sum = 0;
        int n = 0;
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getString("account").equals(account)) {
                sum += comments.getJSONObject(i).getDouble("grade");
                n++;
            }
        }
        return n == 0 ? 0 : Math.round(sum / n * 10) / 10.0;
    }

    private JSONArray planList(int type) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject plan = plans.getJSONObject(i);
            if (plan.getInt("type") == type && plan.optInt("isEnable") == 0) {
                list.put(plan);
            }
        }
        return list;
    }

    private JSONArray signList(AppService.Request r, boolean details) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject sign : mine("privateDoctorSigns", phone(r))) {
            if (details) {
                list.put(detail(sign));
            } else {
                JSONObject item = copy(doctors.getJSONObject(sign.getString("account")), "account", "fullName",
                        "dpmtName", "title", "avatar", "type", "status");
                item.put("signId", sign.getLong("signId"));
                item.put("signStatus", status(sign));
                item.put("planName", plan(sign.getString("planId")).getString("name"));
                list.put(item);
            }
        }
        return list;
    }

    /** A contract with its doctor and its plan, the plan's members flat beside the contract's. */
    private JSONObject detail(JSONObject sign) throws Exception {
        JSONObject doctor = doctors.getJSONObject(sign.getString("account"));
        JSONObject detail = copy(plan(sign.getString("planId")), "id", "name", "serviceContent", "price",
                "actualPrice", "expires", "isEnable");
        for (String key : new String[] {"account", "fullName", "dpmtName", "title", "profile", "avatar", "profession"}) {
            detail.put(key, doctor.opt(key));
        }
        detail.put("doctorStatus", doctor.optInt("status"));
        detail.put("signId", sign.getLong("signId"));
        detail.put("status", status(sign));
        detail.put("consCount", sign.optInt("consCount"));
        detail.put("isChanged", sign.optInt("isChanged"));
        detail.put("transNo", sign.optString("transNo"));
        detail.put("startTime", sign.optString("startTime"));
        detail.put("endTime", sign.optString("endTime"));
        detail.put("sysDate", LocalDate.now().toString());
        return detail;
    }

    /** A new contract, unpaid, with its Alipay trade number; one open contract a doctor. */
    private JSONObject addOrder(AppService.Request r) throws Exception {
        String phone = phone(r);
        String account = r.need("account");
        doctor(account);
        JSONObject plan = plan(r.need("contractCode"));
        if (openSign(phone, account) != null) {
            throw new AppService.Refusal(DOCTOR_CONTRACT);
        }
        long signId = 1;
        for (int i = 0; i < signs.length(); i++) {
            signId = Math.max(signId, signs.getJSONObject(i).getLong("signId") + 1);
        }
        JSONObject sign = new JSONObject();
        sign.put("signId", signId);
        sign.put("phoneNum", phone);
        sign.put("account", account);
        sign.put("planId", plan.getString("id"));
        sign.put("paid", false);
        sign.put("consCount", 0);
        sign.put("isChanged", 0);
        sign.put("transNo", String.format("PD%s%06d", LocalDate.now().toString().replace("-", ""), signId));
        signs.put(sign);
        JSONObject result = new JSONObject();
        result.put("orderId", signId);
        result.put("orderAmount", plan.getDouble("actualPrice"));
        result.put("orderNo", sign.getString("transNo"));
        return result;
    }

    /** A valid contract may change its doctor once, to one the user has no open contract with. */
    private Object replaceDoctor(AppService.Request r) throws Exception {
        String phone = phone(r);
        String account = r.need("account");
        doctor(account);
        JSONObject sign = findSign(phone, r.body.optLong("signId"));
        if (sign == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        if (status(sign) != VALID) {
            throw new AppService.Refusal(CONTRACT_OVER);
        }
        if (sign.optInt("isChanged") != 0) {
            throw new AppService.Refusal(FAIL);
        }
        if (openSign(phone, account) != null) {
            throw new AppService.Refusal(DOCTOR_CONTRACT);
        }
        sign.put("formerAccount", sign.getString("account"));
        sign.put("breakoffReason", r.need("breakoffReason"));
        sign.put("account", account);
        sign.put("isChanged", 1);
        return null;
    }

    private Object deleteSign(AppService.Request r) throws Exception {
        JSONObject sign = findSign(phone(r), r.body.optLong("signId"));
        if (sign == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        if (status(sign) == VALID) {
            throw new AppService.Refusal(CONTRACT_VALID);
        }
        for (int i = 0; i < signs.length(); i++) {
            if (signs.getJSONObject(i) == sign) {
                signs.remove(i);
            }
        }
        return null;
    }

    /** A WeChat pre-order for an unpaid contract of the user, for the contract's price. */
    private JSONObject prePay(AppService.Request r) throws Exception {
        JSONObject sign = findSign(phone(r), r.body.optLong("outTradeNo"));
        if (r.body.optInt("orderType") != ORDER_TYPE_DOCTOR || sign == null) {
            throw new AppService.Refusal(IS_NULL);
        }
        double fee = plan(sign.getString("planId")).getDouble("actualPrice");
        if (status(sign) != UNPAID || r.body.optDouble("totalFee") != fee) {
            throw new AppService.Refusal(FAIL);
        }
        return service.wxTrade(ORDER_TYPE_DOCTOR, sign.getLong("signId"), fee);
    }

    /**
     * Answers only for a trade WeChat's server has reported paid; a new contract starts then, a
     * seeded one keeps the period it was given.
     */
    private Object payStatus(AppService.Request r) throws Exception {
        JSONObject trade = service.data.getJSONObject("wxTrades").optJSONObject(r.need("outTradeNo"));
        if (trade == null || trade.getInt("orderType") != r.body.optInt("orderType")) {
            throw new AppService.Refusal(IS_NULL);
        }
        if (!trade.getBoolean("paid")) {
            throw new AppService.Refusal(FAIL);
        }
        JSONObject sign = findSign(phone(r), trade.getLong("orderId"));
        if (sign != null && !sign.optBoolean("paid")) {
            sign.put("paid", true);
            if (!sign.has("startTime")) {
                start(sign, LocalDate.now());
            }
        }
        return "SUCCESS";
    }

    private JSONObject assessDetail(AppService.Request r) throws Exception {
        JSONObject user = r.user();
        for (JSONObject assess : mine("healthAssess", user.getString("phoneNum"))) {
            if (assess.getLong("id") == r.body.optLong("id")) {
                JSONObject detail = copy(assess, "title", "reportNum", "doctorName", "assessDepartment", "reportContent",
                        "reportSummery", "time", "grade", "color");
                detail.put("userName", user.optString("userName"));
                detail.put("gender", "F".equals(user.optString("sex")) ? "女" : "男");
                String birthday = user.optString("birthday");
                detail.put("age", birthday.isEmpty() ? 0
                        : java.time.Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
                return detail;
            }
        }
        throw new AppService.Refusal(IS_NULL);
    }

    private JSONArray recommends(AppService.Request r) throws Exception {
        JSONArray list = page(mine("doctorRecommends", phone(r)), r, "id", "title", "content", "time", "doctorName");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            item.put("url", r.baseUrl() + "/appService/doctorRecommend.jsp?id=" + item.getLong("id"));
        }
        return list;
    }

    /** One page (1-based "page" of "rows") of the entries, with the given members. */
    private JSONArray page(List<JSONObject> all, AppService.Request r, String... keys) throws Exception {
        int rows = r.body.optInt("rows");
        int from = (r.body.optInt("page") - 1) * rows;
        JSONArray list = new JSONArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + rows; i++) {
            list.put(copy(all.get(i), keys));
        }
        return list;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key));
        }
        return to;
    }
}
