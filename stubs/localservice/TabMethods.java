/*
 * Part of the stand-in for the app's HTTP service (see AppService): what the four main tabs ask
 * for. Home: the ads of a module, whether a store near the user has an activity, the time of the
 * newest health channel article. Health: the user's health records (newest first, paged by the
 * id of the last one shown), deleting one; the other parts add a record for each measurement,
 * doctor visit and consult the user makes and remove it with its consult. Orders: the user's drug
 * orders, newest first, a page at a time.
 */
package localservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TabMethods {
    /** How near, in metres, a store with an activity must be to count. */
    static final double STORE_ACTIVITY_RANGE = 5000;

    private final AppService service;

    TabMethods(final AppService service) {
        this.service = service;
        service.register("appTwoGetADInfo", r -> ads(r, r.body.optInt("module")));
        service.register("getStoreActivity", r -> storeActivity(r.body.optDouble("longitude"), r.body.optDouble("latitude")));
        service.register("getLastHealthInfoTime", r -> lastHealthInfoTime());
        service.register("searchHealthDynamic", r -> healthDynamics(r));
        service.register("deleteUserHealth", r -> AppService.removeEntry(service.userList("healthDynamics", r.user()), "id",
                r.body.optLong("trackId")));
        service.register("appTwosearchDrogOrderAbstract", r -> orders(r));
    }

    private JSONArray ads(AppService.Request r, int module) throws Exception {
        JSONArray all = service.data.getJSONArray("ads");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (ad.optInt("module") == module) {
                JSONObject answer = new JSONObject();
                answer.put("title", ad.getString("title"));
                answer.put("imgUrl", ad.getString("img").isEmpty() ? "" : r.baseUrl() + "/appService/" + ad.getString("img"));
                answer.put("contentUrl", r.baseUrl() + "/appService/" + ad.getString("page"));
                list.put(answer);
            }
        }
        return list;
    }

    private boolean storeActivity(double longitude, double latitude) throws Exception {
        JSONArray stores = service.data.getJSONArray("stores");
        for (int i = 0; i < stores.length(); i++) {
            JSONObject store = stores.getJSONObject(i);
            if (store.optBoolean("activity") && distance(latitude, longitude,
                    store.getDouble("latitude"), store.getDouble("longitude")) <= STORE_ACTIVITY_RANGE) {
                return true;
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private long lastHealthInfoTime() throws Exception {
        JSONArray articles = service.data.getJSONArray("healthChannel");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long last = 0;
        for (int i = 0; i < articles.length(); i++) {
            last = Math.max(last, format.parse(articles.getJSONObject(i).getString("time")).getTime());
        }
        return last;
    }

    private JSONArray healthDynamics(AppService.Request r) throws Exception {
        List<JSONObject> records = sorted(service.userList("healthDynamics", r.user()), "id");
        long before = r.body.optLong("trackId");
        int count = r.body.optInt("count");
        JSONArray page = new JSONArray();
        for (JSONObject record : records) {
            if (page.length() < count && (before == 0 || record.getLong("id") < before)) {
                page.put(record);
            }
        }
        return page;
    }

    /** Adds a record of the given type about the record dataId to the user's health records. */
    static void addRecord(AppService service, JSONObject user, int type, long dataId, String title, String content,
            String time) throws Exception {
        JSONArray records = service.userList("healthDynamics", user);
        records.put(new JSONObject().put("id", HealthArchiveMethods.newId(records, "id")).put("dataId", dataId)
                .put("type", type).put("title", title).put("content", content).put("creatDate", time)
                .put("images", new JSONArray()));
    }

    /** Removes the user's health records of the given types about the record dataId. */
    static void removeRecords(AppService service, JSONObject user, long dataId, int... types) throws Exception {
        JSONArray records = service.userList("healthDynamics", user);
        for (int i = records.length() - 1; i >= 0; i--) {
            for (int type : types) {
                if (records.getJSONObject(i).optInt("type") == type && records.getJSONObject(i).optLong("dataId") == dataId) {
                    records.remove(i);
                    break;
                }
            }
        }
    }

    private JSONArray orders(AppService.Request r) throws Exception {
        List<JSONObject> orders = sorted(service.userList("orders", r.user()), "orderId");
        int rows = r.body.optInt("rows");
        int from = (r.body.optInt("page", 1) - 1) * rows;
        JSONArray page = new JSONArray();
        for (int i = from; i >= 0 && i < orders.size() && i < from + rows; i++) {
            page.put(orders.get(i));
        }
        return page;
    }

    /** The objects of an array, the greatest value of the key first. */
    static List<JSONObject> sorted(JSONArray array, final String key) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        });
        return list;
    }
}
