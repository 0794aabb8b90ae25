/*
 * Part of the stand-in for the app's HTTP service (see AppService): medicines, drugstores, orders,
 * payment and receipt addresses. Drug categories and drugs, paged, by category or by name; the
 * stores near a place (those selling a drug, when one is asked for), with their distance, the
 * user's following of them and the log of map searches; placing an order with a store (the store's
 * prices, no prescription drug, an amount above 0), an order's detail and deleting it; WeChat
 * pre-orders, which stay unpaid until WeChat's payment server (a test, see WeChatServer) reports
 * them paid; the user's receipt addresses and the parcel lockers (速递易) near a place.
 */
package localservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PharmacyMethods {
    static final int FAIL = -1;
    static final int HAS_CANCLE_FAV = -40;
    static final int HAS_FAV = -39;
    static final int HAVE_OTC = -37;
    static final int SOLD_OUT = -26;
    static final int AMOUNT_FAIL = -25;
    /** How near, in metres, a store or a parcel locker must be to be found. */
    static final double NEAR = 5000;
    /** getWXPreOrder's order type of a drug order. */
    static final int ORDER_TYPE_DRUG = 1;

    private final AppService service;
    private final JSONObject data;

    PharmacyMethods(final AppService service) throws Exception {
        this.service = service;
        this.data = service.data;
        if (!data.has("wxTrades")) {
            data.put("wxTrades", new JSONObject());
        }
        service.page("drugByCode.jsp", q -> drugPage(q.containsKey("drugid") ? drug(Long.parseLong(q.get("drugid")))
                : q.containsKey("barcode") && !q.get("barcode").isEmpty() ? find(data.getJSONArray("drugs"), "barcode", q.get("barcode"))
                : null));
        service.register("appTwogetDrugCategory", r -> categories(r.body.optLong("cateId")));
        service.register("appTwogetDrugAbstractByCategory", r -> page(drugs(r.body.optLong("cateId"), null), r));
        service.register("appTwosearchDrugAbstractByName", r -> page(drugs(0, r.need("cnname")), r));
        service.register("queryStoreForAppMap", r -> nearStores(r));
        service.register("saveMQueryStoreLog", r -> storeLog(r));
        service.register("appTwoGetStoreInfo", r -> storeInfo(store(r.body.optLong("storeId")), phone(r), -1));
        service.register("appTwoSaveFavStore", r -> focusStore(r));
        service.register("addDrugOrder2", r -> addOrder(r));
        service.register("appTwogetDrugOrder", r -> orderDetail(find(orders(r), "orderId", r.body.optLong("orderId"))));
        service.register("appTwodelDrugOrder", r -> AppService.removeEntry(orders(r), "orderId", r.body.optLong("orderId")));
        service.register("prePay", r -> prePay(r));
        service.register("payCallBack", r -> payStatus(r));
        service.register("appTwogetReceiptAddress", r -> new JSONArray(TabMethods.sorted(addresses(r), "addrid")));
        service.register("appTwoaddReceiptAddress", r -> addAddress(r));
        service.register("appTwoupdateReceiptAddress", r -> updateAddress(r));
        service.register("appTwodelReceiptAddress", r -> AppService.removeEntry(addresses(r), "addrid", Long.parseLong(r.need("addrid"))));
        service.register("appTwogetBSposter", r -> sposters(r.body.optDouble("longitude"), r.body.optDouble("latitude")));
    }

    private JSONArray categories(long parent) throws Exception {
        JSONArray all = data.getJSONArray("drugCategories");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getLong("parent") == parent) {
                list.put(all.getJSONObject(i));
            }
        }
        return list;
    }

    /** The drugs of a category (when name is null) or whose names hold the name. */
    private List<JSONObject> drugs(long cateId, String name) throws Exception {
        JSONArray all = data.getJSONArray("drugs");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject drug = all.getJSONObject(i);
            boolean named = name != null && (drug.getString("cnname").contains(name)
                    || drug.getString("commonname").contains(name) || drug.getString("showname").contains(name));
            if (name == null ? drug.getLong("cateId") == cateId : named) {
                list.add(drug);
            }
        }
        return list;
    }

    /** One page of a list: "rows" a page, "page" counted from 1. */
    private static JSONArray page(List<JSONObject> list, AppService.Request r) {
        int rows = r.body.optInt("rows");
        int from = (r.body.optInt("page", 1) - 1) * rows;
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < list.size() && i < from + rows; i++) {
            page.put(list.get(i));
        }
        return page;
    }

    private JSONObject drug(long id) throws Exception {
        return find(data.getJSONArray("drugs"), "drugid", id);
    }

    /** A drug's page: its names, maker, size and whether it needs a prescription. */
    private static String drugPage(JSONObject drug) throws Exception {
        return drug == null ? null : AppService.html(drug.getString("cnname"), "通用名称：" + drug.getString("commonname"),
                "生产企业：" + drug.getString("cpname"), "规格：" + drug.getString("spec"), drug.getInt("otc") == 1 ? "非处方药" : "处方药");
    }

    private JSONObject store(long id) throws Exception {
        JSONObject store = find(data.getJSONArray("stores"), "storeid", id);
        if (store == null) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        return store;
    }

    /** The phone number of the user a request comes from, or null for a device session. */
    private static String phone(AppService.Request r) {
        return r.session == null ? null : r.session.phoneNum;
    }

    /**
     * The stores within NEAR of the place, nearest first. The "appTwo" form also names a drug,
     * by id or barcode: then only the stores that sell it.
     */
    private JSONArray nearStores(AppService.Request r) throws Exception {
        double longitude = r.body.optDouble("longitude");
        double latitude = r.body.optDouble("latitude");
        long drugId = r.body.optLong("drugId");
        String barcode = r.body.optString("barcode", "");
        if (drugId == 0 && !barcode.isEmpty()) {
            JSONObject drug = find(data.getJSONArray("drugs"), "barcode", barcode);
            drugId = drug == null ? -1 : drug.getLong("drugid");
        }
        JSONArray all = data.getJSONArray("stores");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject store = all.getJSONObject(i);
            double distance = TabMethods.distance(latitude, longitude, store.getDouble("latitude"), store.getDouble("longitude"));
            if (distance <= NEAR && (drugId == 0 || store.getJSONObject("prices").has(String.valueOf(drugId)))) {
                list.add(storeInfo(store, phone(r), distance));
            }
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optInt("distance") - b.optInt("distance");
            }
        });
        return new JSONArray(list);
    }

    /** A store as the app reads it: with its followers, whether the user follows it, its distance. */
    private JSONObject storeInfo(JSONObject store, String phone, double distance) throws Exception {
        JSONObject info = new JSONObject(store.toString());
        info.remove("prices");
        info.put("focusNum", MyCenterMethods.followers(data, 3, store.getString("storeid")));
        JSONObject user = phone == null ? null : data.getJSONObject("users").optJSONObject(phone);
        info.put("isFav", user != null && MyCenterMethods.follows(user, 3, store.getString("storeid")) ? 1 : 0);
        if (distance >= 0) {
            info.put("distance", (int) Math.round(distance));
        }
        return info;
    }

    private Object storeLog(AppService.Request r) throws Exception {
        if (!data.has("storeQueryLogs")) {
            data.put("storeQueryLogs", new JSONArray());
        }
        JSONObject log = new JSONObject();
        log.put("user", phone(r) != null ? phone(r) : r.session == null ? "" : r.session.imei);
        log.put("longitude", r.body.optDouble("longitude"));
        log.put("latitude", r.body.optDouble("latitude"));
        log.put("time", now());
        data.getJSONArray("storeQueryLogs").put(log);
        return null;
    }

    /** Type 1 follows a store, type 2 stops following it. */
    private Object focusStore(AppService.Request r) throws Exception {
        JSONObject user = r.user();
        JSONObject store = store(r.body.optLong("storeId"));
        boolean follow = r.body.optInt("type") == 1;
        if (MyCenterMethods.follows(user, 3, store.getString("storeid")) == follow) {
            throw new AppService.Refusal(follow ? HAS_FAV : HAS_CANCLE_FAV);
        }
        if (!user.has("favStores")) {
            user.put("favStores", new JSONArray());
        }
        JSONArray fav = user.getJSONArray("favStores");
        if (follow) {
            fav.put(store.getLong("storeid"));
        }
        for (int i = fav.length() - 1; !follow && i >= 0; i--) {
            if (fav.getString(i).equals(store.getString("storeid"))) {
                fav.remove(i);
            }
        }
        return null;
    }

    private JSONArray orders(AppService.Request r) throws Exception {
        return service.userList("orders", r.user());
    }

    private JSONArray addresses(AppService.Request r) throws Exception {
        return service.userList("receiptAddresses", r.user());
    }

    private static JSONObject find(JSONArray list, String key, Object value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(String.valueOf(value))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The greatest value of the key in the lists of every user under a key of the data, plus one. */
    private long nextId(String key, String idKey) throws Exception {
        long max = 0;
        JSONObject byUser = data.optJSONObject(key);
        Iterator<String> users = byUser == null ? Collections.<String>emptyIterator() : byUser.keys();
        while (users.hasNext()) {
            JSONArray list = byUser.getJSONArray(users.next());
            for (int i = 0; i < list.length(); i++) {
                max = Math.max(max, list.getJSONObject(i).getLong(idKey));
            }
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Places an order for the drugs and counts given, at the store's prices. A prescription drug
     * is refused (HAVE_OTC), a drug the store does not sell too (SOLD_OUT), and an order whose
     * amount is not above 0, e.g. one without drugs (AMOUNT_FAIL). An order paid online waits for
     * its payment; one paid on delivery waits for the store.
     */
    private JSONObject addOrder(AppService.Request r) throws Exception {
        JSONArray orders = orders(r);
        JSONObject store = store(r.body.optLong("storeId"));
        JSONArray asked = r.body.optJSONArray("drugs");
        JSONArray drugs = new JSONArray();
        double amount = 0;
        for (int i = 0; asked != null && i < asked.length(); i++) {
            JSONObject drug = drug(asked.getJSONObject(i).optLong("drugId"));
            if (drug == null) {
                throw new AppService.Refusal(AppService.IS_NULL);
            }
            if (drug.getInt("otc") == 0) {
                throw new AppService.Refusal(HAVE_OTC);
            }
            if (!store.getJSONObject("prices").has(drug.getString("drugid"))) {
                throw new AppService.Refusal(SOLD_OUT);
            }
            double price = store.getJSONObject("prices").getDouble(drug.getString("drugid"));
            int count = asked.getJSONObject(i).optInt("drugNum");
            amount += price * count;
            JSONObject line = new JSONObject();
            line.put("drugId", drug.getLong("drugid"));
            line.put("drugName", drug.getString("cnname"));
            line.put("company", drug.getString("cpname"));
            line.put("spec", drug.getString("spec"));
            line.put("drugNum", count);
            line.put("price", price);
            drugs.put(line);
        }
        amount = Math.round(amount * 100) / 100.0;
        if (amount <= 0) {
            throw new AppService.Refusal(AMOUNT_FAIL);
        }
        JSONObject order = new JSONObject();
        long id = nextId("orders", "orderId");
        String time = now();
        order.put("orderId", id);
        order.put("orderNo", time.substring(0, 10).replace("-", "") + String.format("%08d", id));
        order.put("generateTime", time);
        int payMethod = r.body.optInt("payMethod");
        order.put("orderStatus", payMethod == 0 ? 0 : 1);
        order.put("orderAmount", amount);
        order.put("payMethod", payMethod);
        order.put("poterName", "");
        order.put("posterPhone", "");
        order.put("storeId", store.getLong("storeid"));
        order.put("storeName", store.getString("storeName"));
        order.put("busiId", r.body.optLong("busiId"));
        order.put("receiver", r.need("receiver"));
        order.put("custPhone", r.need("custPhone"));
        order.put("receiveAddr", r.need("receiveAddr"));
        long sposterId = r.body.optLong("sposterId");
        if (sposterId != 0) {
            JSONObject sposter = find(data.getJSONArray("sposters"), "id", sposterId);
            if (sposter == null) {
                throw new AppService.Refusal(AppService.IS_NULL);
            }
            order.put("sposterName", sposter.getString("name"));
        }
        order.put("sposterId", sposterId);
        order.put("drugs", drugs);
        orders.put(order);
        JSONObject answer = new JSONObject();
        answer.put("orderId", id);
        answer.put("orderAmount", amount);
        answer.put("orderNo", order.getString("orderNo"));
        return answer;
    }

    /** An order with its store's address and place. */
    private JSONObject orderDetail(JSONObject order) throws Exception {
        if (order == null) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        JSONObject detail = new JSONObject(order.toString());
        JSONObject store = store(order.getLong("storeId"));
        detail.put("addr", store.getString("storeAddr"));
        detail.put("longitude", store.getDouble("longitude"));
        detail.put("latitude", store.getDouble("latitude"));
        return detail;
    }

    /** A WeChat pre-order for an unpaid drug order of the user, for the order's amount in fen. */
    private JSONObject prePay(AppService.Request r) throws Exception {
        JSONObject order = find(orders(r), "orderId", r.body.optLong("outTradeNo"));
        if (r.body.optInt("orderType") != ORDER_TYPE_DRUG || order == null) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        long fee = Math.round(order.getDouble("orderAmount") * 100);
        if (order.getInt("orderStatus") != 0 || Math.round(r.body.optDouble("totalFee")) != fee) {
            throw new AppService.Refusal(FAIL);
        }
        return service.wxTrade(ORDER_TYPE_DRUG, order.getLong("orderId"), fee);
    }

    /** Answers only for a trade WeChat's server has reported paid; the order is paid then. */
    private Object payStatus(AppService.Request r) throws Exception {
        JSONObject trade = data.getJSONObject("wxTrades").optJSONObject(r.need("outTradeNo"));
        if (trade == null || trade.getInt("orderType") != ORDER_TYPE_DRUG
                || trade.getInt("orderType") != r.body.optInt("orderType")) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        if (!trade.getBoolean("paid")) {
            throw new AppService.Refusal(FAIL);
        }
        JSONObject order = find(orders(r), "orderId", trade.getLong("orderId"));
        if (order != null && order.getInt("orderStatus") == 0) {
            order.put("orderStatus", 1);
        }
        return "SUCCESS";
    }

    /** The address from a request: a name and phone, and the address unless a locker is named. */
    private JSONObject address(AppService.Request r, long id) throws Exception {
        JSONObject address = new JSONObject();
        address.put("addrid", id);
        address.put("custName", r.need("custName"));
        address.put("phone", r.need("phone"));
        long sposterId = r.body.optLong("sposterId");
        if (sposterId != 0 && find(data.getJSONArray("sposters"), "id", sposterId) == null) {
            throw new AppService.Refusal(AppService.IS_NULL);
        }
        address.put("address", sposterId != 0 ? r.body.optString("address", "") : r.need("address"));
        address.put("sposterId", sposterId);
        return address;
    }

    private long addAddress(AppService.Request r) throws Exception {
        JSONArray addresses = addresses(r);
        JSONObject address = address(r, nextId("receiptAddresses", "addrid"));
        addresses.put(address);
        return address.getLong("addrid");
    }

    private Object updateAddress(AppService.Request r) throws Exception {
        JSONArray addresses = addresses(r);
        long id = r.body.optLong("addrid");
        for (int i = 0; i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).getLong("addrid") == id) {
                addresses.put(i, address(r, id));
                return null;
            }
        }
        throw new AppService.Refusal(AppService.IS_NULL);
    }

    private JSONArray sposters(double longitude, double latitude) throws Exception {
        JSONArray all = data.getJSONArray("sposters");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject sposter = all.getJSONObject(i);
            if (TabMethods.distance(latitude, longitude, sposter.getDouble("latitude"), sposter.getDouble("longitude")) <= NEAR) {
                list.put(sposter);
            }
        }
        return list;
    }
}
