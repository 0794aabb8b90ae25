/*
 * Part of the stand-in for the app's HTTP service (see AppService): the user's health archive,
 * kept per user under "healthArchives" in the data file: living habits, the user's own and the
 * family's disease history (the same disease twice for one person is refused), allergies, the
 * option lists the pickers offer ("healthOptions"), records of doctor visits with their pictures
 * (at most six a visit), and health check reports.
 */
package localservice;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class HealthArchiveMethods {
    static final int FAIL = -1;
    static final int IS_NULL = -8;
    static final int SAME_DISEASE = -38;
    /** getDiseaseHistory's and getAllergyHistoryList's type for "every family member" / "every kind". */
    static final int ALL = 99;
    static final int MAX_CASE_IMAGES = 6;

    /** updateUserHabit's type codes and the keys of getUserHabitInfo they change. */
    private static final String[] HABIT_KEYS = {"smokeYear", "smokeNumPerDay", "drinkRate", "drinkNumPerDay",
            "laborType", "exerciseType", "exerciseRate", "exerciseDuration"};
    private static final String[] CASE_KEYS = {"trtmtTime", "hospital", "dept", "doctorName"};
    private static final String[] REPORT_KEYS = {"id", "hospital", "user", "sex", "age", "num", "testTime"};

    private final AppService service;
    private final JSONObject archives;
    private final JSONObject options;

    HealthArchiveMethods(final AppService service) throws Exception {
        this.service = service;
        JSONObject seeded = service.data.optJSONObject("healthArchives");
        this.archives = seeded != null ? seeded : new JSONObject();
        this.options = service.data.optJSONObject("healthOptions");
        // The files of the seeded reports, as placeholders: a picture, or a PDF document.
        Iterator<String> users = archives.keys();
        while (users.hasNext()) {
            JSONArray reports = archives.getJSONObject(users.next()).optJSONArray("reports");
            for (int i = 0; reports != null && i < reports.length(); i++) {
                JSONArray files = reports.getJSONObject(i).getJSONArray("picList");
                for (int j = 0; j < files.length(); j++) {
                    String file = files.getString(j);
                    service.serve("/" + file, file.endsWith(".pdf") ? Png.pdf() : Png.solid(file));
                }
            }
        }
        service.register("getUserHabitInfo", r -> new JSONObject(archive(r, "habit", new JSONObject()).toString()));
        service.register("updateUserHabit", r -> updateHabit(r));
        service.register("getDiseaseHistory", r -> byType(list(r, "diseases"), r.body.optInt("type", -1), 1, 5));
        service.register("addFamilyDisease", r -> addDisease(r));
        service.register("updateUserDisease", r -> updateDisease(r));
        service.register("deleteUserDisease", r -> AppService.removeEntry(list(r, "diseases"), "id", r.body.optLong("id")));
        service.register("getAllergyHistoryList", r -> byType(list(r, "allergies"), r.body.optInt("type", -1), 1, 3));
        service.register("updateAllergyHistory", r -> addAllergy(r));
        service.register("deleteAllergyHistory", r -> AppService.removeEntry(list(r, "allergies"), "id", r.body.optLong("id")));
        service.register("getOptionsList", r -> optionList(r));
        service.register("addCase", r -> addCase(r));
        service.register("updataCaseAbstract", r -> putAbstract(AppService.entry(list(r, "cases"), "trtmtId", r.body.optLong("trtmtId")), r));
        service.register("getCaseDetail", r -> new JSONObject(AppService.entry(list(r, "cases"), "trtmtId", r.body.optLong("trtmtId")).toString()));
        service.register("updataCaseDescribe", r -> {
            AppService.entry(list(r, "cases"), "trtmtId", r.body.optLong("trtmtId")).put("symptom", r.body.optString("symptom", ""));
            return null;
        });
        service.register("updataCaseDiagnose", r -> updateDiagnose(r));
        service.register("addCaseImage", r -> addCaseImage(r));
        service.register("delCaseImage", r -> AppService.removeEntry(images(r), "id", Long.parseLong(r.need("id"))));
        service.register("appTwoGetReportList", r -> reportList(r));
        service.register("appTwoGetReportInfo", r -> reportDetail(r));
    }

    /** The user's archive member, made empty the first time a user without one asks. */
    private Object archive(AppService.Request r, String key, Object empty) throws Exception {
        String phoneNum = r.user().getString("phoneNum");
        JSONObject archive = archives.optJSONObject(phoneNum);
        if (archive == null) {
            archive = new JSONObject();
            archives.put(phoneNum, archive);
        }
        if (!archive.has(key)) {
            archive.put(key, empty);
        }
        return archive.get(key);
    }

    private JSONArray list(AppService.Request r, String key) throws Exception {
        return (JSONArray) archive(r, key, new JSONArray());
    }

    /** The entries of one type, or with ALL those of every type from first to last. */
    private static JSONArray byType(JSONArray list, int type, int first, int last) throws Exception {
        if (type < 0) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            int t = list.getJSONObject(i).optInt("type");
            if (t == type || (type == ALL && t >= first && t <= last)) {
                result.put(new JSONObject(list.getJSONObject(i).toString()));
            }
        }
        return result;
    }

    static long newId(JSONArray list, String key) throws Exception {
        long max = 0;
        for (int i = 0; i < list.length(); i++) {
            max = Math.max(max, list.getJSONObject(i).optLong(key));
        }
        return max + 1;
    }

    private Object updateHabit(AppService.Request r) throws Exception {
        int type = r.body.optInt("type", -1);
        int value = r.body.optInt("value", -1);
        if (type < 0 || type >= HABIT_KEYS.length || value < 0) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        ((JSONObject) archive(r, "habit", new JSONObject())).put(HABIT_KEYS[type], value);
        return null;
    }

    /** Refuses a name that the same person (type) already has in another entry than skip. */
    private static void checkSame(JSONArray diseases, int type, String name, JSONObject skip) throws Exception {
        for (int i = 0; i < diseases.length(); i++) {
            JSONObject d = diseases.getJSONObject(i);
            if (d != skip && d.optInt("type") == type && d.optString("diseaseName").equals(name)) {
                throw new AppService.Refusal(SAME_DISEASE);
            }
        }
    }

    private Object addDisease(AppService.Request r) throws Exception {
        String name = r.need("diseaseName");
        int type = r.body.optInt("type", -1);
        if (type < 0) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        JSONArray diseases = list(r, "diseases");
        checkSame(diseases, type, name, null);
        JSONObject disease = new JSONObject();
        disease.put("id", newId(diseases, "id"));
        disease.put("type", type);
        disease.put("diseaseName", name);
        disease.put("diagnoseTime", r.body.optString("diagnoseTime", ""));
        diseases.put(disease);
        return null;
    }

    private Object updateDisease(AppService.Request r) throws Exception {
        String name = r.need("diseaseName");
        JSONArray diseases = list(r, "diseases");
        JSONObject disease = AppService.entry(diseases, "id", r.body.optLong("id"));
        checkSame(diseases, disease.optInt("type"), name, disease);
        disease.put("diseaseName", name);
        disease.put("diagnoseTime", r.body.optString("diagnoseTime", ""));
        return null;
    }

    /** Adds the allergen to its kind (1 food, 2 contact, 3 drug); one the user has already stays once. */
    private Object addAllergy(AppService.Request r) throws Exception {
        String name = r.need("diseaseName");
        int type = r.body.optInt("type", -1);
        if (type < 1 || type > 3) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        JSONArray allergies = list(r, "allergies");
        JSONArray same = byType(allergies, type, type, type);
        for (int i = 0; i < same.length(); i++) {
            if (same.getJSONObject(i).optString("diseaseName").equals(name)) {
                return null;
            }
        }
        JSONObject allergy = new JSONObject();
        allergy.put("id", newId(allergies, "id"));
        allergy.put("type", type);
        allergy.put("diseaseName", name);
        allergies.put(allergy);
        return null;
    }

    private Object optionList(AppService.Request r) throws Exception {
        r.user();
        JSONArray list = options == null ? null : options.optJSONArray(String.valueOf(r.body.optInt("type", -1)));
        if (list == null) {
            throw new AppService.Refusal(AppService.NO_PARAM);
        }
        return list;
    }

    /** A visit's time and hospital are needed; its department and doctor may be left empty. */
    private static Object putAbstract(JSONObject record, AppService.Request r) throws Exception {
        r.need("trtmtTime");
        r.need("hospital");
        for (String key : CASE_KEYS) {
            record.put(key, r.body.optString(key, ""));
        }
        return null;
    }

    private Object addCase(AppService.Request r) throws Exception {
        JSONArray cases = list(r, "cases");
        JSONObject record = new JSONObject();
        long id = newId(cases, "trtmtId");
        putAbstract(record, r);
        record.put("trtmtId", id);
        record.put("list", new JSONArray());
        cases.put(record);
        TabMethods.addRecord(service, r.user(), 4, id, "就诊记录", record.optString("hospital"), ConsultMethods.now());
        return id;
    }

    /** The user's own diagnosis; a doctor's advice already given stays unless new advice comes. */
    private Object updateDiagnose(AppService.Request r) throws Exception {
        JSONObject record = AppService.entry(list(r, "cases"), "trtmtId", r.body.optLong("trtmtId"));
        record.put("diagnose", r.body.optString("diagnose", ""));
        if (!r.body.optString("doctorAdvice", "").isEmpty()) {
            record.put("doctorAdvice", r.body.optString("doctorAdvice"));
        }
        return null;
    }

    private JSONArray images(AppService.Request r) throws Exception {
        JSONObject record = AppService.entry(list(r, "cases"), "trtmtId", r.body.optLong("trtmtId"));
        if (!record.has("list")) {
            record.put("list", new JSONArray());
        }
        return record.getJSONArray("list");
    }

    private Object addCaseImage(AppService.Request r) throws Exception {
        String url = r.need("url");
        JSONArray images = images(r);
        if (images.length() >= MAX_CASE_IMAGES) {
            throw new AppService.Refusal(FAIL);
        }
        JSONObject image = new JSONObject();
        image.put("id", newId(images, "id"));
        image.put("url", url);
        images.put(image);
        return new JSONObject(image.toString());
    }

    private Object reportList(AppService.Request r) throws Exception {
        JSONArray reports = list(r, "reports");
        JSONArray result = new JSONArray();
        for (int i = 0; i < reports.length(); i++) {
            result.put(new JSONObject(reports.getJSONObject(i), REPORT_KEYS));
        }
        return result;
    }

    /** A report the user does not have is answered with no result. */
    private Object reportDetail(AppService.Request r) throws Exception {
        JSONArray reports = list(r, "reports");
        for (int i = 0; i < reports.length(); i++) {
            if (reports.getJSONObject(i).optLong("id") == r.body.optLong("id", -1)) {
                return new JSONObject(reports.getJSONObject(i).toString());
            }
        }
        return null;
    }
}
