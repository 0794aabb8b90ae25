/*
 * Wraps a JSON-over-HTTP server API for a health and pharmacy app. Most public methods check their
 * arguments, build a JSONObject of request fields, send it through the protected three-argument
 * postRequest, and turn the returned "result" value into a model object, a list of models, a
 * number, a string or nothing. Every network call goes through that one postRequest. It adds the
 * stored token, forms the "action!method.action" path and turns any nonzero resultCode into a
 * GopharClientException, after notifying the invalid-token listener on code -7. Four action-name
 * constants pick the endpoint family per call. The URL getters only build page addresses through
 * inherited helpers and send no request.
 */
package com.welvidex.datainterface;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.datainterface.gophar.AddOrderResult;
import com.welvidex.datainterface.gophar.Advertising;
import com.welvidex.datainterface.gophar.Allergy;
import com.welvidex.datainterface.gophar.CaseDetail;
import com.welvidex.datainterface.gophar.CaseImage;
import com.welvidex.datainterface.gophar.ClientVersion;
import com.welvidex.datainterface.gophar.ConsultRecordAbstract2;
import com.welvidex.datainterface.gophar.ConsultRecordDetail3;
import com.welvidex.datainterface.gophar.DeliveryInfo;
import com.welvidex.datainterface.gophar.DoctorAbstract;
import com.welvidex.datainterface.gophar.DoctorCard;
import com.welvidex.datainterface.gophar.DoctorComment;
import com.welvidex.datainterface.gophar.DoctorCount;
import com.welvidex.datainterface.gophar.DoctorDetail;
import com.welvidex.datainterface.gophar.DoctorRecommend;
import com.welvidex.datainterface.gophar.DrugAbstract;
import com.welvidex.datainterface.gophar.DrugCategory;
import com.welvidex.datainterface.gophar.DrugOrder;
import com.welvidex.datainterface.gophar.DrugOrderAbstract;
import com.welvidex.datainterface.gophar.DrugPrices;
import com.welvidex.datainterface.gophar.DrugToBuy;
import com.welvidex.datainterface.gophar.HealthAssessAbstract;
import com.welvidex.datainterface.gophar.HealthAssessDetail;
import com.welvidex.datainterface.gophar.HealthDynamic;
import com.welvidex.datainterface.gophar.Hospital;
import com.welvidex.datainterface.gophar.KinshipInfo;
import com.welvidex.datainterface.gophar.MeasureRecord;
import com.welvidex.datainterface.gophar.MeasureRecord2;
import com.welvidex.datainterface.gophar.MeasureRecordDetail;
import com.welvidex.datainterface.gophar.OnlinePharmacist;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderAbstract;
import com.welvidex.datainterface.gophar.PrivateDoctorOrderDetail;
import com.welvidex.datainterface.gophar.PrivateDoctorPlan;
import com.welvidex.datainterface.gophar.ReceiptAddress;
import com.welvidex.datainterface.gophar.RecommendAbstract2;
import com.welvidex.datainterface.gophar.RecommendDetail2;
import com.welvidex.datainterface.gophar.Report;
import com.welvidex.datainterface.gophar.ReportDetail;
import com.welvidex.datainterface.gophar.ServerAddress;
import com.welvidex.datainterface.gophar.Sposter;
import com.welvidex.datainterface.gophar.StoreInfo;
import com.welvidex.datainterface.gophar.SubmitMeasureResult;
import com.welvidex.datainterface.gophar.Suggestion;
import com.welvidex.datainterface.gophar.UserDisease;
import com.welvidex.datainterface.gophar.UserHabit;
import com.welvidex.datainterface.gophar.UserInfo2;
import com.welvidex.datainterface.gophar.WXPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Failure handling is the same in most methods: bad arguments raise IllegalArgumentException, or a
 * plain Exception in a few, before any request is sent. Errors while putting fields are rewrapped
 * with the assembly-failure text. A result of the wrong JSON type raises the parse-failure text.
 */
public class GopharClient extends DataClient {
    /**
     * Log tag for the error lines written here, including the result code and request path that
     * postRequest logs on failure.
     */
    private static final String TAG = "GopharClient";
    /** 新版服务动作名*/
    protected static final String ACTION_NAME = "appTwo";
    /** 旧版服务动作名*/
    protected  static final String OLD_ACTION_NAME = "app";
    /** rooti服务动作名*/
    protected  static final String ROOTI_ACTION_NAME = "appRooti";
    /**  微信支付服务动作名*/
    protected  static final String WX_ACTION_NAME = "wxPay";

    /**
     * Values 0 and 1 named for account existence; checkUserAccount returns the server integer
     * unchanged, so a caller can compare the result against these.
     */
    public static int ACCOUNT_STATUS_NOT_EXIST = 0;
    public static int ACCOUNT_STATUS_EXIST = 1;

    /**
     * Session token copied into each request body as tokenId whenever it is non-empty; while it is
     * null or empty, requests go out without it.
     */
    private String token;
    /** 无效令牌回调*/
    private OnInvalidTokenListener onInvalidTokenListener;

    public String getToken() {return token;}
    /**
     * Takes effect on the next request with no validation; passing null or an empty string stops
     * tokenId from being sent.
     */
    public void setToken(String token) {this.token = token;}
    public OnInvalidTokenListener getOnInvalidTokenListener() {return onInvalidTokenListener;}
    /**
     * The listener runs on the calling thread inside postRequest when the server answers -7,
     * before the exception is thrown; a null listener skips the callback but the exception still
     * follows.
     */
    public void setOnInvalidTokenListener(OnInvalidTokenListener onInvalidTokenListener) {this.onInvalidTokenListener = onInvalidTokenListener;}

    /**
     * Fixes the service context to appService and passes 0 as the last DataClient argument
     * unchanged.
     */
    public GopharClient(String ip, int port, Context con){super(ip, port, "appService", con, 0);}
    /**
     * Lets a subclass pick another service context while keeping the same request, token and error
     * handling.
     */
    protected GopharClient(String ip, int port, String context, Context con){super(ip, port, context, con, 0);}
    /**
     * Example: method searchDoctor with ACTION_NAME gives path appTwo!searchDoctor.action, and
     * with a token set the body gains tokenId. When param is non-null, the caller's own JSONObject
     * receives the tokenId key, because p refers to the same object. The return value is whatever
     * sits under result, or null when that key is absent.
     */
    protected Object postRequest(String method, String action, JSONObject param) throws Exception{
        // Checked only when Java assertions are enabled; otherwise an empty method name just
        // yields a path such as app!.action.
        assert !TextUtils.isEmpty(method) && !TextUtils.isEmpty(action);
        JSONObject p = param;
        // A call without parameters gets a fresh object here, so the token still travels even when
        // the caller passed null.
        if (!TextUtils.isEmpty(token)) {
            if (p == null) {
                p = new JSONObject();
            }
            p.put("tokenId", token);
        }
        String path = String.format("%s!%s.action", action, method);
        String req = null;
        // Stays null only when there were no parameters and no token, in which case the inherited
        // overload receives a null body.
        if (p != null) {
            req = p.toString();
        }
        // The two-argument overload inherited from DataClient does the transport; a null or empty
        // reply is reported as a parse failure, not as a server error code.
        String resp =  postRequest(path, req);
        if (TextUtils.isEmpty(resp)) {
            throw new Exception("解析数据失败");
        }

        JSONObject json;
        int retCode;
        // Malformed JSON and a missing or non-integer resultCode both end here with the same
        // parse-failure message, and the original exception is not attached.
        try {
            json = new JSONObject(resp);
            retCode = json.getInt("resultCode");
        }
        catch(Exception ex) {
            throw new Exception("解析数据失败");
        }

        //-7：令牌无效
        if(retCode == -7 && onInvalidTokenListener != null)
            onInvalidTokenListener.onInvalidToken();
        // Only 0 counts as success; any other code, including -7 after the listener has run, is
        // logged with the path and thrown as GopharClientException carrying that code.
        if(retCode != 0) {
            Log.e(TAG, String.format("error:%d path:%s", retCode, path));
            throw new GopharClientException(retCode);
        }
        // opt gives null for a missing key, while a JSON null in the reply comes back as
        // JSONObject.NULL, which fails the instanceof checks the callers use.
        return json.opt("result");
    }

    /**
     * Sends the device identifier with device type, OS version, app version and channel to the old
     * action and returns the non-empty string the server gives back. org.json's put removes a key
     * when the value is null, so a null version or channel is simply left out of the body.
     */
    public String saveMobileImeiInfoAndLogin(String deviceId, String version, String channel) throws Exception {
        Log.e(TAG, "saveMobileImeiInfoAndLogin");
        if (TextUtils.isEmpty(deviceId))  throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("imei", deviceId);
            p.put("deviceType", getDeviceType());
            p.put("sysVersion", getOsVersion());
            p.put("version", version);
            p.put("channel", channel);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("mobileRegAndLogin", OLD_ACTION_NAME, p);
        // A null, a non-string and an empty string are all rejected the same way, so callers never
        // receive an empty value.
        if (obj == null || !(obj instanceof String) || TextUtils.isEmpty((String)obj)) {
            throw new Exception("解析数据失败");
        }
        return (String)obj;
    }

    /**
     * Registers with phone number, SMS code and password, all of which must be non-empty. deviceId
     * is not checked, and a null one leaves imei out of the body. Success is just the absence of
     * an exception, since nothing is returned.
     */
    public void userReg(String deviceId, String phoneNum, String checkCode,
                        String password, double longitude, double latitude) throws Exception {
        Log.e(TAG, "userReg");
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("参数错误");
        }

        JSONObject p = new JSONObject();
        try {
            p.put("imei", deviceId);
            p.put("phoneNum", phoneNum);
            p.put("code", checkCode);
            p.put("password", password);
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("userReg", OLD_ACTION_NAME, p);
    }

    /**
     * Asks the old action whether phoneNum has an account. The numeric result is narrowed with
     * intValue, so 1 and 1.0 both come back as 1, and a non-number result is a parse failure.
     */
    public int checkUserAccount(String phoneNum) throws Exception {
        if (TextUtils.isEmpty(phoneNum)) {
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject p = new JSONObject();
        try {
            p.put("phoneNum", phoneNum);
        } catch (Exception e) {
            throw new Exception("参数错误", e);
        }
        Object obj = postRequest("checkUserAccount", OLD_ACTION_NAME, p);
        if (!(obj instanceof Number))
            throw new Exception("解析数据失败");
        return ((Number)obj).intValue();
    }

    /**
     * Resets the password by SMS code through changePassWordByCode; all three values must be
     * non-empty and nothing is returned.
     */
    public void resetPassword(String phoneNum, String checkCode, String password) throws Exception {
        Log.e(TAG, "resetPassword");
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(password)) {
            throw new IllegalArgumentException("参数错误");
        }

        JSONObject p = new JSONObject();
        try {
            p.put("phoneNum", phoneNum);
            p.put("code", checkCode);
            p.put("password", password);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("changePassWordByCode", OLD_ACTION_NAME, p);
    }

    /**
     * Logs in with email or phone plus password, also sending device type, OS version and app
     * version. It returns the non-empty string result and rejects anything else as a parse
     * failure.
     */
    public String userLogin(String account, String password, String version) throws Exception {
        Log.e(TAG, "userLogin");
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            if (account.lastIndexOf("@") != -1)
                p.put("email", account);
            else
                p.put("phoneNum", account);
            p.put("password", password);
            p.put("deviceType", getDeviceType());
            p.put("osVersion", getOsVersion());
            p.put("version", version);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }

        Object obj = postRequest("userLogin", OLD_ACTION_NAME, p);
        if (obj == null || !(obj instanceof String) || TextUtils.isEmpty((String)obj)) {
            throw new Exception("解析数据失败");
        }
        return (String)obj;
    }

    /**
     * Sends no parameters, so the body holds just tokenId, or is null without a token. The stored
     * token field is left as it is; setToken must be called to drop it.
     */
    public void logout() throws Exception {
        Log.e(TAG, "logout");
        postRequest("logout", OLD_ACTION_NAME, null);
    }

    /**
     * String.valueOf of an int is never empty, so only phoneNum is really checked; codeType is
     * sent as given.
     */
    public void sendCheckCode(String phoneNum, int codeType) throws Exception {
        Log.e(TAG, "logout");
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(String.valueOf(codeType)))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("phoneNum", phoneNum);
            p.put("codeType", codeType);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("sendCheckCode", OLD_ACTION_NAME, p);
    }

    /**
     * 更新评论
     * @param businessId 业务ID
     * @param grade 评分
     * @param evaluate 评价内容
     * @param longitude 经度
     * @param latitude 纬度
     * @return 返回数据
     */
    public String updataComment(String businessId, int grade, String evaluate, double longitude, double latitude) throws Exception {
        // grade must be zero or above and businessId non-empty; evaluate and the coordinates are
        // sent unchecked, and a null evaluate is dropped from the body.
        if (TextUtils.isEmpty(businessId) || grade < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("busiId", businessId);
            p.put("grade", grade);
            p.put("evaluate", evaluate);
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        // Three outcomes: a missing result returns null, a string result is returned, and anything
        // else is a parse failure.
        Object obj = postRequest("updateComment", ACTION_NAME, p);
        if (obj == null) {
            return null;
        }
        else if (!(obj instanceof String))
            throw new Exception("解析数据失败");
        return (String) obj;
    }

    /**
     * resolution, dpi and advice must be non-empty. The OS version goes out under the key osType,
     * and a null contact or version is left out of the body.
     */
    public void appFeedback(String resolution, String dpi, String advice, String contact, String version, int type) throws Exception {
        if (TextUtils.isEmpty(resolution) || TextUtils.isEmpty(dpi) || TextUtils.isEmpty(advice))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("resolution", resolution);
            p.put("dpi", dpi);
            p.put("advice", advice);
            p.put("deviceType", getDeviceType());
            p.put("osType", getOsVersion());
            p.put("contactInfo", contact);
            p.put("version", version);
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("uploadAdvice", OLD_ACTION_NAME, p);
    }

    /**
     * Rejects any negative coordinate, so only non-negative longitude and latitude can be queried,
     * with zero allowed. Uses the old action, while getStoresOnsale calls the same method name on
     * the new action.
     */
    public List<StoreInfo> getStoreInfo(double longitude, double latitude) throws Exception {
        if (longitude < 0 || latitude < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("queryStoreForAppMap", OLD_ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        // Any element that is not an object, or that deserialize rejects, aborts the whole list
        // with the parse-failure message; an empty array yields an empty list.
        try {
            JSONArray array = (JSONArray)obj;
            List<StoreInfo> list = new ArrayList<StoreInfo>();
            for (int i = 0; i < array.length(); i++) {
                StoreInfo si = new StoreInfo();
                si.deserialize(array.getJSONObject(i));
                list.add(si);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Records a store-query location on the old action with the same non-negative coordinate rule
     * as getStoreInfo; nothing is returned.
     */
    public void addUseDrugStoreLog(double longitude, double latitude) throws Exception {
        if (longitude < 0 || latitude < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("saveMQueryStoreLog", OLD_ACTION_NAME, p);
    }

    /**
     * storeId 0 is accepted and only negatives are refused; the single object result is
     * deserialized into one StoreInfo.
     */
    public StoreInfo getOrderStoreInfo(long storeId) throws Exception {
        if (storeId < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("storeId", storeId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwoGetStoreInfo", ACTION_NAME, p);

        if(!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        try {
            StoreInfo si = new StoreInfo();
            si.deserialize((JSONObject) obj);
            return si;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Only the first array element is used and any others are ignored. An empty array makes
     * getJSONObject(0) throw, which surfaces as a parse failure.
     */
    public OnlinePharmacist queryOnlinePharm() throws Exception {
        Object obj = postRequest("queryOnlinePharm", OLD_ACTION_NAME, null);

        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray)obj;

            OnlinePharmacist op = new OnlinePharmacist();
            op.deserialize(array.getJSONObject(0));
            return op;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * pageNumber is zero-based on this side and the +1 converts it to the server's page number, so
     * pageNumber 0 with rowCount 20 requests page 1 of 20 rows. rowCount must be positive.
     */
    public List<ConsultRecordAbstract2> searchConsultRecordAbstract2(int rowCount, int pageNumber) throws Exception {
        if (rowCount <= 0 || pageNumber < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("rows", rowCount);
            p.put("page", pageNumber+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchConsultRecordAbstract2", ACTION_NAME, p);

        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray)obj;
            List<ConsultRecordAbstract2> list = new ArrayList<ConsultRecordAbstract2>();
            for (int i = 0; i < array.length(); i++) {
                ConsultRecordAbstract2 cr = new ConsultRecordAbstract2();
                cr.deserialize(array.getJSONObject(i));
                list.add(cr);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Takes no parameters beyond the token and narrows the numeric result to int; a non-number
     * result is a parse failure.
     */
    public int getConsultRecordCount() throws Exception {
        Object obj = postRequest("appTwogetConsultRecordCount", ACTION_NAME, null);
        if (!(obj instanceof Number))
            throw new Exception("解析数据失败");
        return ((Number)obj).intValue();
    }

    /**
     * Only null is rejected, so an empty id is still sent; the server key is spelled busiid here.
     */
    public void delectConsultRecord(String id) throws Exception {
        if(id == null){
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject p = new JSONObject();
        try {
            p.put("busiid", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwodelConsultRecord", ACTION_NAME, p);
    }

    /**
     * name must be non-empty and is sent as cnname; rows must be positive, and page is zero-based
     * and shifted by one as in the other paged searches.
     */
    public List<DrugAbstract> searchDrugAbstractByName(String name,int rows,int page) throws Exception {
        if(rows <=0 || page < 0 || TextUtils.isEmpty(name))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("cnname", name);
            p.put("rows", rows);
            p.put("page", page+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }

        Object obj = postRequest("appTwosearchDrugAbstractByName", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray)obj;
            List<DrugAbstract> list = new ArrayList<DrugAbstract>();
            for (int i = 0; i < array.length(); i++) {
                DrugAbstract ca = new DrugAbstract();
                ca.deserialize(array.getJSONObject(i));
                list.add(ca);
            }
            return list;
        }
        catch(Exception ex) {
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The boxed id must not be null and is sent as cateId; each array element becomes one
     * DrugCategory, and an empty array gives an empty list.
     */
    public List<DrugCategory> getDrugCategory(Long id) throws Exception {
        if (id == null)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("cateId", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetDrugCategory", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        JSONArray array = (JSONArray) obj;
        try {
            List<DrugCategory> list = new ArrayList<DrugCategory>();
            for (int i = 0; i < array.length(); i++) {
                DrugCategory crd = new DrugCategory();
                crd.deserialize(array.getJSONObject(i));
                list.add(crd);
            }
            return list;
        }
        catch(Exception ex) {
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Same paging rule as the name search: rows positive, zero-based page plus one, and a non-null
     * category id.
     */
    public List<DrugAbstract> getDrugAbstractByCategory(Long id, int rows, int page) throws Exception {
        if(rows<=0 || page < 0 || id == null) {
            throw new IllegalArgumentException("参数错误");
        }

        JSONObject p = new JSONObject();
        try {
            p.put("cateId", id);
            p.put("rows", rows);
            p.put("page", page+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetDrugAbstractByCategory", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DrugAbstract> list = new ArrayList<DrugAbstract>();
            for (int i = 0; i < array.length(); i++) {
                DrugAbstract ca = new DrugAbstract();
                ca.deserialize(array.getJSONObject(i));
                list.add(ca);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * 根据药品ID获取关联网页URL地址
     * @param id 药品ID
     * @return 药品关联网页URL地址
     * @throws Exception
     */
    public String getDrugDetailsUrl(Long id) throws Exception {
        if (id == null)
            throw new IllegalArgumentException("参数错误");

        return getContextAbsoluteUrl("drugByCode.jsp?drugid=" + id);
    }

    /**
     * 根据药品的条码获取关联网页URL地址
     * @param code 药品条码
     * @return 药品关联网页URL地址
     * @throws Exception
     */
    public String getDrugDetailByCode(String code) throws Exception {
        if (code == null)
            throw new IllegalArgumentException("参数错误");

        return getContextAbsoluteUrl("drugByCode.jsp?barcode=" + code);
    }

    /**
     * Because && binds tighter than ||, this rejects an empty contact name, an empty phone, or an
     * empty address only when getSposterId() is also 0. An address tied to a nonzero sposter id
     * may therefore leave the address text empty.
     */
    public int addReceiptAddress(ReceiptAddress ra) throws Exception {
        if(TextUtils.isEmpty(ra.getContactName()) ||
                TextUtils.isEmpty(ra.getContactPhone()) ||
                TextUtils.isEmpty(ra.getContactAddress()) && ra.getSposterId() == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        // serialize fills the body from the address object, and postRequest then adds tokenId to
        // the same object.
        ra.serialize(p);
        Object obj = postRequest("appTwoaddReceiptAddress", ACTION_NAME, p);
        // The result is cast straight to Integer and returned, with no parse-failure wrapping.
        return (Integer) obj;
    }

    /**
     * Only the empty string is rejected before the id is sent as addrid.
     */
    public void delReceiptAddress(String addrId) throws Exception {
        if (addrId.equals(""))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("addrid", addrId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwodelReceiptAddress", ACTION_NAME, p);
    }

    /**
     * Applies the same field rule as addReceiptAddress, including the sposter-id exception, and
     * returns nothing.
     */
    public void updateReceiptAddress (ReceiptAddress ra) throws Exception {
        if(TextUtils.isEmpty(ra.getContactName()) ||
                TextUtils.isEmpty(ra.getContactPhone()) ||
                TextUtils.isEmpty(ra.getContactAddress()) && ra.getSposterId() == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        ra.serialize(p);
        postRequest("appTwoupdateReceiptAddress", ACTION_NAME, p);
    }

    /**
     * Lists the saved addresses; an empty array gives an empty list.
     */
    public List<ReceiptAddress> getReceiptAddress() throws Exception {
        Object obj = postRequest("appTwogetReceiptAddress", ACTION_NAME, null);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<ReceiptAddress> list = new ArrayList<ReceiptAddress>();
            for (int i = 0; i < array.length(); i++) {
                ReceiptAddress ga = new ReceiptAddress();
                ga.deserialize(array.getJSONObject(i));
                list.add(ga);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The server's order id, amount and order number are written back into the caller's order
     * rather than returned. Missing fields default to 0, 0 and an empty string.
     */
    public void addDrugOrder2(DrugOrder order) throws Exception {
        if(order == null)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        order.serialize(p);
        Object obj = postRequest("addDrugOrder2", ACTION_NAME, p);
        if(!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");

        order.setId(((JSONObject)obj).optLong("orderId", 0));
        order.setAmount(((JSONObject) obj).optDouble("orderAmount", 0));
        order.setZfbPayId(((JSONObject) obj).optString("orderNo", ""));

        // A non-positive id or amount is only logged, not thrown, so callers have to check getId()
        // and getAmount() before going on to payment.
        if(order.getId() <= 0 || order.getAmount() <= 0) {
            Log.e(TAG, "addDrugOrder2----id:" + order.getId() + ",amount:" + order.getAmount());
        }
    }

    /**
     * Rejects a coordinate equal to exactly 0, which differs from getStoreInfo, where negatives
     * are rejected and zero is allowed.
     */
    public List<Sposter> searchNearbySposter(double longitude, double latitude) throws Exception {
        if(latitude == 0 || longitude == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("latitude", latitude);
            p.put("longitude", longitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetBSposter", ACTION_NAME, p);

        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<Sposter> list = new ArrayList<Sposter>();
            for (int i = 0; i < array.length(); i++) {
                Sposter sp = new Sposter();
                sp.deserialize(array.getJSONObject(i));
                list.add(sp);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Paged order list: rows must be positive and the zero-based page is shifted by one.
     */
    public List<DrugOrderAbstract> searchdrugOrderAbstract(int rows, int page) throws Exception {
        if(rows <= 0 || page < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("rows", rows);
            p.put("page", page+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwosearchDrogOrderAbstract", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DrugOrderAbstract> list = new ArrayList<DrugOrderAbstract>();
            for (int i = 0; i < array.length(); i++) {
                DrugOrderAbstract ca = new DrugOrderAbstract();
                ca.deserialize(array.getJSONObject(i));
                list.add(ca);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Takes an int id; only 0 is refused. Exceptions from deserialize propagate as they are,
     * without the parse-failure wrapping.
     */
    public DrugOrder getDrugOrderDetail(int id) throws Exception {
        if(id == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("orderId", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetDrugOrder", ACTION_NAME, p);
        if(!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        DrugOrder order = new DrugOrder();
        order.deserialize((JSONObject) obj);
        return order;
    }

    /**
     * Cancels by order id; only 0 is refused, negative ids are sent, and nothing is returned.
     */
    public void cancelDrugOrder(long orderId) throws Exception {
        if(orderId == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("orderId", orderId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwoupdateCancelDrugOrder", ACTION_NAME, p);
    }

    /**
     * Deletes an order through appTwodelDrugOrder with the same zero-only id check as
     * cancelDrugOrder.
     */
    public void delDrugOrder(long id) throws Exception {
        if(id == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("orderId", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwodelDrugOrder", ACTION_NAME, p);
    }

    /**
     * Marks the order as closed through appTwoupdateDealClose; only an id of 0 is refused.
     */
    public void confirmOrder (long orderId) throws Exception {
        if(orderId == 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("orderId", orderId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwoupdateDealClose", ACTION_NAME, p);
    }
    /**
     * Builds a payment page URL without a request. For payId A1, name x y and amount 12.5, the
     * subject becomes x+y and the fee 12.50. Locale.US keeps a dot as the decimal separator on
     * every device locale. If UTF-8 encoding fails, the empty string is returned.
     */
    public String getAlipayUrl(String payId, Double amount, String goodsName) {
        if(TextUtils.isEmpty(payId) || amount < 0)
            throw new IllegalArgumentException("参数错误");

        String url = "";
        try {
            goodsName = URLEncoder.encode(goodsName, "UTF-8");
            url = getHostAbsoluteUrl(String.format(Locale.US, "/alpay/alipayapi.jsp?WIDout_trade_no=%s&WIDsubject=%s&WIDtotal_fee=%.2f", payId, goodsName, amount));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Paged recommendation list with positive rows and a zero-based page shifted by one.
     */
    public List<RecommendAbstract2> searchRecommendAbstract2(int rows, int page) throws Exception {
        if(rows <= 0 || page < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("rows", rows);
            p.put("page", page+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }

        Object obj = postRequest("searchRecommendAbstract2", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<RecommendAbstract2> list = new ArrayList<RecommendAbstract2>();
            for (int i = 0; i < array.length(); i++) {
                RecommendAbstract2 ra = new RecommendAbstract2();
                ra.deserialize(array.getJSONObject(i));
                list.add(ra);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }
    /**
     * id 0 is accepted and only negatives are refused; the single object result becomes one
     * RecommendDetail2.
     */
    public RecommendDetail2 getRecommendDetail2(long id) throws Exception {
        if(id < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("busiId", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("getRecommendDetail2", ACTION_NAME, p);
        if(!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        RecommendDetail2 ra = new RecommendDetail2();
        ra.deserialize((JSONObject) obj);
        return ra;
    }

    /**
     * Only null is rejected; the id string is sent as rcmdId.
     */
    public void delRecommend(String id) throws Exception {
        if(id == null)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("rcmdId", id);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwodelRecommend", ACTION_NAME, p);
    }

    /**
     * busiId 0 is accepted; the object result is deserialized into DeliveryInfo without the
     * parse-failure wrapping.
     */
    public DeliveryInfo getDeliveryInfo(long busiId) throws Exception {
        if(busiId < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("busiid", busiId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetDeliveryInfo", ACTION_NAME, p);
        if(!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        DeliveryInfo info = new DeliveryInfo();
        info.deserialize((JSONObject) obj);
        return info;
    }

    /**
     * Lists the drugs to buy for busiId, sent under busiid; any element that fails to parse aborts
     * the whole list.
     */
    public List<DrugToBuy> getDrugToBuy(long busiId) throws Exception {
        if(busiId < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("busiid", busiId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwogetDrugToBuy", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DrugToBuy> list = new ArrayList<DrugToBuy>();
            for (int i = 0; i < array.length(); i++){
                DrugToBuy dtb = new DrugToBuy();
                dtb.deserialize(array.getJSONObject(i));
                list.add(dtb);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Requests getServerAddress2 with no parameters beyond the token and maps each array element
     * to a ServerAddress.
     */
    public List<ServerAddress> getServerAddress() throws Exception {
        Object obj = postRequest("getServerAddress2", ACTION_NAME, null);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<ServerAddress> list = new ArrayList<ServerAddress>();
            for (int i = 0; i < array.length(); i++) {
                ServerAddress serverAddress = new ServerAddress();
                serverAddress.deserialize(array.getJSONObject(i));
                list.add(serverAddress);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * type must be non-negative; the object result becomes one ClientVersion.
     */
    public ClientVersion getClientVersion(int type) throws Exception{
        if(type < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("getClientVersion", ACTION_NAME, p);
        if (!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        ClientVersion clientVersion = new ClientVersion();
        clientVersion.deserialize((JSONObject) obj);
        return clientVersion;
    }

    /**
     * The module number selects which advertisements the server returns; negatives are refused and
     * an empty array gives an empty list.
     */
    public List<Advertising> getHomeAdvertising(int module) throws Exception {
        if(module < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("module", module);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("appTwoGetADInfo", ACTION_NAME, p);
        if(!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<Advertising> list = new ArrayList<Advertising>();
            for (int i = 0; i < array.length(); i++){
                Advertising advertising = new Advertising();
                advertising.deserialize(array.getJSONObject(i));
                list.add(advertising);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Unlike the other paged searches, rows of 0 passes the check here, while negatives are
     * refused. page is still zero-based and shifted by one.
     */
    public List<DoctorAbstract> searchDoctor(int type, int rows, int page) throws Exception{
        if(rows < 0 || page < 0 || type < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
            p.put("rows", rows);
            p.put("page", page+1);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchDoctor", ACTION_NAME, p);
        if (!(obj instanceof  JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
            for(int i = 0; i < array.length(); i++){
                DoctorAbstract doctorAbstract = new DoctorAbstract();
                doctorAbstract.deserialize(array.getJSONObject(i));
                list.add(doctorAbstract);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Calls searchDoctorByKey with location. The overload below adds platId, and a null platId is
     * dropped by put, so the two overloads then send the same body.
     */
    public List<DoctorAbstract> searchDoctor2(int type, int rows, int page, double longitude, double latitude) throws Exception{
        if(rows < 0 || page < 0 || type < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
            p.put("rows", rows);
            p.put("page", page+1);
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchDoctorByKey", ACTION_NAME, p);
        if (!(obj instanceof  JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
            for(int i = 0; i < array.length(); i++){
                DoctorAbstract doctorAbstract = new DoctorAbstract();
                doctorAbstract.deserialize(array.getJSONObject(i));
                list.add(doctorAbstract);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Same request as the five-argument overload plus platId, which is sent unchecked.
     */
    public List<DoctorAbstract> searchDoctor2(int type, int rows, int page, String platId, double longitude, double latitude) throws Exception{
        if(rows < 0 || page < 0 || type < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
            p.put("rows", rows);
            p.put("page", page+1);
            p.put("platId", platId);
            p.put("longitude", longitude);
            p.put("latitude", latitude);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchDoctorByKey", ACTION_NAME, p);
        if (!(obj instanceof  JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
            for(int i = 0; i < array.length(); i++){
                DoctorAbstract doctorAbstract = new DoctorAbstract();
                doctorAbstract.deserialize(array.getJSONObject(i));
                list.add(doctorAbstract);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * type must be non-negative; the object result becomes one DoctorCount.
     */
    public DoctorCount searchDoctorNumByKey(int type) throws Exception{
        if(type < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchDoctorNumByKey", ACTION_NAME, p);
        if (!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        DoctorCount doctorCount = new DoctorCount();
        doctorCount.deserialize((JSONObject)obj);
        return doctorCount;
    }

    /**
     * Sends no request: returns the user-agreement page resolved through the inherited context
     * helper.
     */
    public String getUserAgreementUrl(){
        return getContextAbsoluteUrl("user-agreement.jsp");
    }

    /**
     * account must be non-empty; the object result becomes one DoctorDetail, and exceptions from
     * deserialize are not rewrapped.
     */
    public DoctorDetail getDoctorDetail(String account) throws Exception{
        if (TextUtils.isEmpty(account))
            throw new IllegalArgumentException("参数错误");

        JSONObject p = new JSONObject();
        try {
            p.put("account", account);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("getDoctorDetail", ACTION_NAME, p);
        if (!(obj instanceof JSONObject))
            throw new Exception("解析数据失败");
        DoctorDetail doctorDetail = new DoctorDetail();
        doctorDetail.deserialize((JSONObject)obj);
        return doctorDetail;
    }

    /**
     * account must be non-empty. cmtId and count are sent for the server to select comments, with
     * 0 allowed for both.
     */
    public List<DoctorComment> searchDoctorComment(String account, long cmtId, int count) throws Exception{
        if(TextUtils.isEmpty(account) || cmtId < 0 || count < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("account", account);
            p.put("cmtId", cmtId);
            p.put("count", count);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object obj = postRequest("searchDoctorComment", ACTION_NAME, p);
        if (!(obj instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) obj;
            List<DoctorComment> list = new ArrayList<DoctorComment>();
            for (int i = 0; i < array.length(); i++){
                DoctorComment comment = new DoctorComment();
                comment.deserialize(array.getJSONObject(i));
                list.add(comment);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * account must be non-empty; a non-object result is a parse failure, otherwise one DoctorCard
     * is built.
     */
    public DoctorCard getDoctorCard(String account)throws Exception{
        if(TextUtils.isEmpty(account))
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("account", account);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object object = postRequest("getDoctorCard", ACTION_NAME, p);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        DoctorCard doctorCard = new DoctorCard();
        doctorCard.deserialize((JSONObject) object);
        return doctorCard;
    }

    /**
     * Note the mapping: proPhone is sent as newPhone and userPhone as oldPhone. Both must be
     * non-empty.
     */
    public void saveUserPromotionInfo(String proPhone, String userPhone) throws Exception{
        if(TextUtils.isEmpty(proPhone) || TextUtils.isEmpty(userPhone))
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("oldPhone", userPhone);
            p.put("newPhone", proPhone);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("appTwoSaveUserPromotionInfo", ACTION_NAME, p);
    }

    /**
     * Returns the string form of whatever the result is, so a missing result gives the text null
     * and is not treated as an error.
     */
    public String getPromotion() throws Exception{
        Object object = postRequest("appTwoGetPromotion", ACTION_NAME, null);
        return object + "";
    }

    /**
     * ids is one string sent unchanged as drugIds, and storeId is sent unchecked. Each element
     * becomes one DrugPrices entry.
     */
    public List<DrugPrices> getDrugToBuyPrice(String ids, long storeId) throws Exception {
        if(TextUtils.isEmpty(ids))
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("drugIds", ids);
            p.put("storeId", storeId);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object json = postRequest("appTwoGetDrugPrice", ACTION_NAME, p);
        if (!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<DrugPrices> list = new ArrayList<DrugPrices>();
            for(int i = 0; i < array.length(); i++){
                DrugPrices drugPrices = new DrugPrices();
                drugPrices.deserialize(array.getJSONObject(i));
                list.add(drugPrices);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Uses the wxPay action, so the path is wxPay!prePay.action. The order id goes out as
     * outTradeNo, and negative ids or fees are refused.
     */
    public WXPay getWXPreOrder(long orderId, double totalFee, int type) throws Exception {
        if (orderId < 0 || totalFee < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("outTradeNo", orderId);
            p.put("totalFee", totalFee);
            p.put("orderType", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object json = postRequest("prePay", WX_ACTION_NAME, p);

        if (!(json instanceof JSONObject)) {
            throw new Exception("解析数据失败");
        }
        JSONObject jsonObject = (JSONObject) json;
        WXPay wxPay = new WXPay();
        wxPay.deserialize(jsonObject);
        return wxPay;
    }

    /**
     * Nothing is returned: the result is only logged, so a caller learns of failure solely from
     * the exception postRequest throws for a nonzero code. The puts sit outside a try, so a
     * JSONException there propagates directly.
     */
    public void getWXPayStatus(String outTradeNo, int type) throws Exception{
        if(outTradeNo == null || outTradeNo.equals(""))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("outTradeNo", outTradeNo);
        params.put("orderType", type);
        Object result = postRequest("payCallBack", WX_ACTION_NAME, params);
        Log.e("", result+"");

    }

    /**
     * busiId must be positive. A missing result raises a not-found message that is distinct from
     * the parse failure for a wrong type.
     */
    public ConsultRecordDetail3 getConsultRecordDetail3(long busiId) throws Exception{
        if (busiId <= 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("busiId", busiId);
        Object result = postRequest("getConsultRecordDetail3", ACTION_NAME, params);
        if(result == null)
            throw new Exception("数据不存在");
        if (!(result instanceof JSONObject))
            throw new Exception("解析数据失败");
        try {
            ConsultRecordDetail3 record = new ConsultRecordDetail3();
            record.deserialize((JSONObject) result);
            return record;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Sends every field of the record unchecked, with os fixed to 1. On success, measureId is
     * written back into the record (0 if absent) before the full result is parsed.
     */
    public SubmitMeasureResult submitMeasure(MeasureRecord2 record) throws Exception {
        JSONObject params = new JSONObject();
        params.put("age", record.getAge());
        params.put("measureTimeString", record.getTime());
        params.put("hbp", record.getBpHigh());
        params.put("lbp", record.getBpLow());
        params.put("pr", record.getHr());
        params.put("os", 1);//系统类别为1——安卓
        params.put("measureAge", record.getMeasureAge());
        params.put("unitType", record.getBdad());//血压单位
        params.put("ecgDataWwz", record.getRawData());//原始心电数据
        params.put("longitude", record.getLongitude());
        params.put("latitude", record.getLatitude());
        params.put("ansBal", record.getAnsBal());//自主神经平衡指数
        params.put("addr", record.getAddress());//测量地址
        params.put("vlf", record.getVlf());//超低频功率
        params.put("lf", record.getLf());//低频功率
        params.put("hf", record.getHf());//高频功率
        params.put("tp", record.getTp());//总功率
        params.put("tps", record.getTps());
        params.put("tpd", record.getTpd());
        params.put("sdnn", record.getSdnn());

        Object object = postRequest("submitMeasure", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        record.setId(((JSONObject) object).optLong("measureId",0));

        try {
            SubmitMeasureResult result = new SubmitMeasureResult();
            result.deserialize((JSONObject) object);
            return result;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Uses optJSONObject, so a non-object element reaches deserialize as null instead of throwing
     * here. Failures inside deserialize are not rewrapped.
     */
    public List<MeasureRecord> searchRecentMeasureRecord() throws Exception {
        Object object = postRequest("searchRecentMeasureRecord", ROOTI_ACTION_NAME, null);
        List<MeasureRecord> list = new ArrayList<MeasureRecord>();
        if (!(object instanceof JSONArray))
            throw new Exception("解析数据失败");

        JSONArray jsonArray = (JSONArray) object;
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++){
                MeasureRecord record = new MeasureRecord();
                record.deserialize(jsonArray.optJSONObject(i));
                list.add(record);
            }
        }
        return list;
    }

    /**
     * date must be non-empty and is sent as measureTime; a failing element aborts the list with
     * the parse-failure message.
     */
    public List<MeasureRecord> searchHistoryMeasureRecord(String date) throws Exception {
        if(TextUtils.isEmpty(date))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("measureTime", date);
        Object object = postRequest("searchHistoryMeasureRecord", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            List<MeasureRecord> list = new ArrayList<MeasureRecord>();
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.length(); i++) {
                MeasureRecord record = new MeasureRecord();
                record.deserialize(jsonArray.optJSONObject(i));
                list.add(record);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * id must be positive. A missing result returns null, a string is returned as the ECG text,
     * and any other type is a parse failure.
     */
    public String getMeasureECG(long id) throws Exception {
        if(id <= 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("measureId", id);
        Object object = postRequest("getMeasureECG", ROOTI_ACTION_NAME, params);
        if(object == null){
            return null;
        }else if(!(object instanceof String))
            throw new Exception("解析数据失败");
        return (String) object;
    }

    /**
     * id must be positive; the object result becomes one MeasureRecord2.
     */
    public MeasureRecord2 getMeasureDetail2(long id) throws Exception {
        if(id <= 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("measureId", id);
        Object object = postRequest("getMeasureDetail2", ROOTI_ACTION_NAME, params);
        if (!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        MeasureRecord2 measureRecord2 = new MeasureRecord2();
        measureRecord2.deserialize((JSONObject) object);
        return measureRecord2;
    }

    /**
     * Same id rule as getMeasureDetail2 but calls getMeasureDetail and builds a
     * MeasureRecordDetail.
     */
    public MeasureRecordDetail getMeasureDetail(long id) throws Exception{
        if(id <= 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("measureId", id);
        Object object = postRequest("getMeasureDetail", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        MeasureRecordDetail recordDetail = new MeasureRecordDetail();
        recordDetail.deserialize((JSONObject) object);
        return recordDetail;
    }

    /**
     * value may be empty but not null. A missing result is returned as the empty string, and any
     * other result as its toString form.
     */
    public String submitUserInfo(int type, String value) throws Exception{
        if(type < 0 || value == null)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
            p.put("value", value);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object object = postRequest("submitUserInfo", ACTION_NAME, p);
        return object == null ? "" : object.toString();
    }

    /**
     * Needs no parameters; the object result becomes one UserInfo2, with deserialize failures
     * rewrapped as parse failures.
     */
    public UserInfo2 getUserInfo2() throws Exception{
        Object object = postRequest("getUserInfo2", ACTION_NAME, null);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        try {
            JSONObject jsonObject = (JSONObject) object;
            UserInfo2 userInfo2 = new UserInfo2();
            userInfo2.deserialize(jsonObject);
            return userInfo2;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * track is sent as trackId together with count; 0 is allowed for both, and each element
     * becomes one HealthDynamic.
     */
    public List<HealthDynamic> searchHealthDynamic(long track, int count) throws Exception{
        if(track < 0 || count < 0)
            throw new IllegalArgumentException("参数错误");

        JSONObject params = new JSONObject();
        params.put("trackId",track);
        params.put("count",count);
        Object object = postRequest("searchHealthDynamic", ROOTI_ACTION_NAME, params);
        if (!(object instanceof JSONArray))
            throw new Exception("解析数据失败");

        try {
            JSONArray jsonArray = (JSONArray) object;
            List<HealthDynamic> list = new ArrayList<HealthDynamic>();
            for (int i = 0; i < jsonArray.length(); i++){
                HealthDynamic healthDynamic = new HealthDynamic();
                healthDynamic.deserialize(jsonArray.optJSONObject(i));
                list.add(healthDynamic);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The only check is that the account string has exactly 11 characters; the result is cast to
     * JSONObject without a type check.
     */
    public UserInfo2 getAssignUserInfo(String phoneNumber)throws Exception{
        if(phoneNumber.length() != 11)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", phoneNumber);
        Object object = postRequest("getAssignUserInfo", ROOTI_ACTION_NAME, params);
        UserInfo2 userInfo2 = new UserInfo2();
        userInfo2.deserialize((JSONObject) object);
        return userInfo2;


    }

    /**
     * Same 11-character rule as getAssignUserInfo; nothing is returned.
     */
    public void addFriend(String phoneNumber) throws Exception{
        if(phoneNumber.length() != 11)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", phoneNumber);
        postRequest("addFriend", ROOTI_ACTION_NAME, params);
    }

    /**
     * date must be non-empty and is sent under the key date, not measureTime. A null account is
     * dropped from the body.
     */
    public List<MeasureRecord> searchFriendHistoryMeasureRecord(String date, String account) throws Exception{
        if(TextUtils.isEmpty(date)){
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject params = new JSONObject();
        params.put("date", date);
        params.put("account", account);
        Object object = postRequest("searchFriendHistoryMeasureRecord", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        JSONArray jsonArray = (JSONArray) object;
        List<MeasureRecord> list = new ArrayList<MeasureRecord>();
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.length(); i++){
                MeasureRecord record = new MeasureRecord();
                record.deserialize(jsonArray.optJSONObject(i));
                list.add(record);
            }
        }
        return list;
    }

    /**
     * The object result becomes one KinshipInfo; any other type is a parse failure.
     */
    public KinshipInfo getKinshipInfo() throws Exception{
        Object object = postRequest("getKinshipInfo", ROOTI_ACTION_NAME, null);
        if (!(object instanceof JSONObject)){
            throw new Exception("解析数据失败");
        }
        KinshipInfo info = new KinshipInfo();
        info.deserialize((JSONObject) object);
        return info;
    }

    /**
     * The body is filled by KinshipInfo.serialize, then the token is added; nothing is returned.
     */
    public void saveKinshipInfo(KinshipInfo kinshipInfo) throws Exception{
        if (kinshipInfo == null)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        kinshipInfo.serialize(params);
        postRequest("saveKinshipInfo", ROOTI_ACTION_NAME, params);
    }

    /**
     * The result is cast to JSONArray without a type check, and a missing result gives an empty
     * list.
     */
    public List<UserInfo2> getFriendsList() throws Exception{
        Object object = postRequest("getFriend", ROOTI_ACTION_NAME, null);
        JSONArray jsonArray = (JSONArray) object;
        List<UserInfo2> infoList = new ArrayList<UserInfo2>();
        if(jsonArray != null){
            for(int i = 0; i < jsonArray.length(); i++) {
                UserInfo2 userInfo2 = new UserInfo2();
                userInfo2.deserialize(jsonArray.optJSONObject(i));
                infoList.add(userInfo2);
            }
        }
        return infoList;
    }

    /**
     * Both null and any length other than 11 are refused.
     */
    public void delFriend(String account) throws Exception{
        if (account == null || account.length() != 11)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", account);
        postRequest("delFriend", ROOTI_ACTION_NAME, params);
    }

    /**
     * All four fields are sent unchecked, and null ones are dropped. The numeric result is
     * returned as a long.
     */
    public long addCase(String trtmtTime, String hospital, String dept, String doctorName) throws Exception{
        JSONObject params = new JSONObject();
        params.put("trtmtTime", trtmtTime);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("doctorName", doctorName);
        Object object = postRequest("addCase", ROOTI_ACTION_NAME, params);
        if(!(object instanceof Number))
            throw new Exception("解析数据失败");
        return ((Number)object).longValue();
    }

    /**
     * Sends the same four fields as addCase plus trtmtId; nothing is returned.
     */
    public void updataCaseAbstract(long trtmtId, String trtmtTime, String hospital, String dept, String doctorName) throws Exception{
        JSONObject params = new JSONObject();
        params.put("trtmtTime", trtmtTime);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("doctorName", doctorName);
        params.put("trtmtId", trtmtId);
        postRequest("updataCaseAbstract", ROOTI_ACTION_NAME, params);
    }

    /**
     * id must be positive; the result is cast to JSONObject for CaseDetail without a type check.
     */
    public CaseDetail getCaseDetail(long id) throws Exception{
        if(id <= 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("trtmtId", id);
        Object object = postRequest("getCaseDetail", ROOTI_ACTION_NAME, params);
        CaseDetail caseDetail = new CaseDetail();
        caseDetail.deserialize((JSONObject) object);
        return caseDetail;
    }

    /**
     * The description text goes out under the key symptom.
     */
    public void updataCaseDescribe(long id, String describe) throws Exception{
        JSONObject params = new JSONObject();
        params.put("trtmtId", id);
        params.put("symptom",describe);
        postRequest("updataCaseDescribe", ROOTI_ACTION_NAME, params);
    }

    /**
     * Sends diagnosis and doctor advice for the case id; a null value for either is dropped from
     * the body.
     */
    public void updataCaseDiagnose(long id, String diagnose, String doctorAdvice) throws Exception{
        JSONObject params = new JSONObject();
        params.put("trtmtId", id);
        params.put("diagnose", diagnose);
        params.put("doctorAdvice", doctorAdvice);
        postRequest("updataCaseDiagnose", ROOTI_ACTION_NAME, params);
    }

    /**
     * Refused only when both values are null. A single null value is just dropped from the body.
     */
    public void updataFriendRemark(String account, String remark) throws Exception {
        if(remark == null && account == null){
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject p = new JSONObject();
        try {
            p.put("remark", remark);
            p.put("account",account);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("updataFriendRemark", ROOTI_ACTION_NAME, p);
    }

    /**
     * Sends no request: returns the jdzc.jsp page through the context helper.
     */
    public String getBuyDevice(){
        return getContextAbsoluteUrl("jdzc.jsp");
    }

    /**
     * caseId must be nonzero and picId non-empty, and picId goes out under the key url. The result
     * is cast to JSONObject for CaseImage.
     */
    public CaseImage addCaseImage(long caseId, String picId) throws Exception{
        if(caseId == 0 || TextUtils.isEmpty(picId))
            throw new IllegalArgumentException("参数错误");

        JSONObject params = new JSONObject();
        params.put("trtmtId", caseId);
        params.put("url", picId);
        Object object = postRequest("addCaseImage", ROOTI_ACTION_NAME, params);
        CaseImage caseImage = new CaseImage();
        caseImage.deserialize((JSONObject) object);
        return caseImage;
    }

    /**
     * Same checks as addCaseImage, but picId goes out under id here; nothing is returned.
     */
    public void delCaseImage(long caseId, String picId) throws Exception{
        if(caseId == 0 || TextUtils.isEmpty(picId))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("trtmtId", caseId);
        params.put("id", picId);
        postRequest("delCaseImage", ROOTI_ACTION_NAME, params);
    }

    /**
     * A wrong-type result reports the assembly-failure text here rather than the parse-failure
     * text.
     */
    public List<DoctorAbstract> getPrivateDoctorAbstract() throws Exception{
        Object object = postRequest("getPrivateDoctorAbstract", ROOTI_ACTION_NAME, null);
        if(!(object instanceof JSONArray))
            throw new Exception("组装数据失败");

        try {
            List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.length(); i++){
                DoctorAbstract doctorAbstract = new DoctorAbstract();
                doctorAbstract.deserialize(jsonArray.optJSONObject(i));
                list.add(doctorAbstract);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Always sends type 1. A wrong-type result also reports the assembly-failure text.
     */
    public List<PrivateDoctorPlan> getPrivateDoctorPlan() throws Exception{
        JSONObject params = new JSONObject();
        params.put("type",1);
        Object object = postRequest("getPrivateDoctorPlan", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("组装数据失败");

        try {
            List<PrivateDoctorPlan> list = new ArrayList<PrivateDoctorPlan>();
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.length(); i++){
                PrivateDoctorPlan privateDoctorPlan = new PrivateDoctorPlan();
                privateDoctorPlan.deserialize(jsonArray.optJSONObject(i));
                list.add(privateDoctorPlan);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Both values must be non-empty; the object result becomes an AddOrderResult.
     */
    public AddOrderResult addPrivateDoctorOrder(String account, String contractCode) throws Exception{
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(contractCode))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("contractCode", contractCode);
        Object object = postRequest("addPrivateDoctorOrder", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        try {
            AddOrderResult addOrderResult = new AddOrderResult();
            addOrderResult.deserialize((JSONObject) object);
            return addOrderResult;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * signId 0 is accepted. A missing result raises a message saying no data was found for the
     * doctor, and a wrong type raises the assembly-failure text.
     */
    public PrivateDoctorOrderDetail getPrivateDoctorOrderDetail(long signId) throws Exception{
        if(signId < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("signId", signId);
        Object object = postRequest("getPrivateDoctorOrderDetail", ROOTI_ACTION_NAME, params);
        if(object == null)
            throw new Exception("没有找到该医生的数据");
        if(!(object instanceof JSONObject))
            throw new Exception("组装数据失败");
        try {
            PrivateDoctorOrderDetail privateDoctorOrderDetail = new PrivateDoctorOrderDetail();
            privateDoctorOrderDetail.deserialize((JSONObject) object);
            return privateDoctorOrderDetail;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Both account and ucode must be non-empty; nothing is returned.
     */
    public void addPrivateDoctorFreeOrder(String account, String ucode) throws Exception{
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(ucode))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("ucode", ucode);
        postRequest("addPrivateDoctorFreeOrder", ROOTI_ACTION_NAME, params);
    }

    /**
     * The old sign id goes out as signId and the reason as breakoffReason; the account and reason
     * must be non-empty.
     */
    public void replacePrivateDoctorOrder(String account, long oldSignId, String reasion) throws Exception{
        if(TextUtils.isEmpty(account) || oldSignId < 0 || TextUtils.isEmpty(reasion))
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("account", account);
        params.put("signId", oldSignId);
        params.put("breakoffReason", reasion);
        postRequest("replacePrivateDoctorOrder", ROOTI_ACTION_NAME, params);
    }

    /**
     * Needs no parameters; each element becomes a PrivateDoctorOrderAbstract.
     */
    public List<PrivateDoctorOrderAbstract> getPrivateDoctorOrderAbstract() throws Exception{
        Object object = postRequest("getPrivateDoctorOrderAbstract", ROOTI_ACTION_NAME, null);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            List<PrivateDoctorOrderAbstract> list = new ArrayList<PrivateDoctorOrderAbstract>();
            JSONArray array = (JSONArray) object;
            for (int i = 0; i < array.length(); i++){
                PrivateDoctorOrderAbstract privateDoctorOrderAbstract = new PrivateDoctorOrderAbstract();
                privateDoctorOrderAbstract.deserialize(array.optJSONObject(i));
                list.add(privateDoctorOrderAbstract);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Calls getPrivateDoctorOrderAbstract2 but builds PrivateDoctorOrderDetail objects from its
     * elements.
     */
    public List<PrivateDoctorOrderDetail> getPrivateDoctorInfo() throws Exception{
        Object object = postRequest("getPrivateDoctorOrderAbstract2", ROOTI_ACTION_NAME, null);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            List<PrivateDoctorOrderDetail> list = new ArrayList<PrivateDoctorOrderDetail>();
            JSONArray array = (JSONArray) object;
            for (int i = 0; i < array.length(); i++){
                PrivateDoctorOrderDetail privateDoctorOrderDetail = new PrivateDoctorOrderDetail();
                privateDoctorOrderDetail.deserialize(array.optJSONObject(i));
                list.add(privateDoctorOrderDetail);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * A missing result returns null. A present result must be an object, which then becomes a
     * DoctorCard.
     */
    public DoctorCard getMyDoctor() throws Exception{
        Object object = postRequest("getMyDoctor", ROOTI_ACTION_NAME, null);
        DoctorCard doctorCard = null;
        if(object != null){
            if(!(object instanceof JSONObject))
                throw new Exception("解析数据失败");
            doctorCard = new DoctorCard();
            doctorCard.deserialize((JSONObject) object);
        }
        return doctorCard;
    }

    /**
     * The sign id is sent unchecked; nothing is returned.
     */
    public void deleteDoctorSign(long signId) throws Exception{
        JSONObject params = new JSONObject();
        params.put("signId", signId);
        postRequest("deleteDoctorSign", ROOTI_ACTION_NAME, params);
    }

    /**
     * The track id is sent unchecked as trackId.
     */
    public void deleteUserHealth(long trackId) throws Exception{
        JSONObject params = new JSONObject();
        params.put("trackId", trackId);
        postRequest("deleteUserHealth", ROOTI_ACTION_NAME, params);
    }

    /**
     * Unlike the other page paths, this one starts with a slash and names an action rather than a
     * jsp page.
     */
    public String getRootiUpdateUrl(){
        return getContextAbsoluteUrl("/rooti!updateMetricalData.action");
    }

    /**
     * Passes the caller's path straight to the context helper.
     */
    public String getServiceRulesUrl(String url){
        return getContextAbsoluteUrl(url);
    }

    public String getHospitalCloudUrl(){
        return getContextAbsoluteUrl("cloud_hospitl.jsp");
    }

    public String getWme2Url(){
        return getContextAbsoluteUrl("rootiDownLoad.jsp");
    }

    /**
     * Boolean.parseBoolean gives true only for the text true in any letter case. Any other result,
     * including a missing one (text null), yields false.
     */
    public boolean getStoreActivities(double longitude, double latitude) throws Exception{
        JSONObject params = new JSONObject();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        Object object = postRequest("getStoreActivity", OLD_ACTION_NAME, params);

        try {
            return Boolean.parseBoolean(object + "");
        }
        catch(Exception ex){
            throw new Exception("解析数据失败");
        }
    }

    /**
     * Parses the text form of the result, so 1500 gives 1500L. A missing or non-numeric result
     * fails parseLong and is reported as a parse failure.
     */
    public long getLastHealthInfoTime() throws Exception{
        Object object = postRequest("getLastHealthInfoTime", ROOTI_ACTION_NAME, null);
        try {
            return Long.parseLong(object + "");
        }
        catch(Exception ex){
            throw new Exception("解析数据失败");
        }
    }

    /**
     * The request goes to addFamilyDisease. time goes out as diagnoseTime unchecked, and a null
     * time is dropped.
     */
    public void addUserDisease(int type, String diseaseName, String time) throws Exception{
        if(TextUtils.isEmpty(diseaseName) || type < 0){
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject params = new JSONObject();
        params.put("diseaseName", diseaseName);
        params.put("type", type);
        params.put("diagnoseTime",time);
        postRequest("addFamilyDisease", ACTION_NAME, params);
    }

    /**
     * The disease must not be null. Its id, name, type and time are copied into the body field by
     * field, not through serialize.
     */
    public void updateUserDisease(UserDisease disease) throws Exception{
        if(disease == null)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("id", disease.getId());
        params.put("diseaseName", disease.getDiseaseName());
        params.put("type", disease.getType());
        params.put("diagnoseTime",disease.getTime());
        postRequest("updateUserDisease", ACTION_NAME, params);
    }

    /**
     * Only negative ids are refused, so 0 is sent.
     */
    public void deleteUserDisease(long id) throws Exception{
        if(id < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("id", id);
        postRequest("deleteUserDisease", ACTION_NAME, params);
    }

    /**
     * type must be non-negative; each element becomes one UserDisease, and a failing element
     * aborts the list.
     */
    public List<UserDisease> getDiseaseHistory(int type) throws Exception{
        if(type < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object json = postRequest("getDiseaseHistory", ACTION_NAME, p);
        if (!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<UserDisease> list = new ArrayList<UserDisease>();
            for(int i = 0; i < array.length(); i++){
                UserDisease disease = new UserDisease();
                disease.deserialize(array.getJSONObject(i));
                list.add(disease);
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The endpoint name getDiseasList is spelled as shown. optString turns each element into text,
     * so numbers are included as strings.
     */
    public List<String> getDiseaseList() throws Exception{
        Object json = postRequest("getDiseasList", ACTION_NAME, null);
        if(!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < array.length(); i++){
                list.add(array.optString(i));
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Uses optJSONObject for elements, so a non-object entry reaches deserialize as null.
     */
    public List<Allergy> getAllergyHistoryList(int type) throws Exception{
        if(type < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object json = postRequest("getAllergyHistoryList", ACTION_NAME, p);
        if(!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<Allergy> list = new ArrayList<Allergy>();
            for(int i = 0; i < array.length(); i++){
                Allergy allergy = new Allergy();
                allergy.deserialize(array.optJSONObject(i));
                list.add(allergy);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Same string-list handling as getDiseaseList, on getAllergyDrugList.
     */
    public List<String> getAllergyDrugList() throws Exception{
        Object json = postRequest("getAllergyDrugList", ACTION_NAME, null);
        if(!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < array.length(); i++){
                list.add(array.optString(i));
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The allergy name goes out under the key diseaseName.
     */
    public void updateAllergyHistory(int type, String name) throws Exception{
        if(TextUtils.isEmpty(name) || type < 0){
            throw new IllegalArgumentException("参数错误");
        }
        JSONObject params = new JSONObject();
        params.put("diseaseName", name);
        params.put("type", type);
        postRequest("updateAllergyHistory", ACTION_NAME, params);
    }

    /**
     * Only negative ids are refused before the id is sent.
     */
    public void deleteAllergyHistory(long id) throws Exception{
        if(id < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("id", id);
        postRequest("deleteAllergyHistory", ACTION_NAME, params);
    }

    /**
     * type must be non-negative; each element becomes one string through optString.
     */
    public List<String> getOptionsList(int type) throws Exception{
        if(type < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject p = new JSONObject();
        try {
            p.put("type", type);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        Object json = postRequest("getOptionsList", ACTION_NAME, p);
        if (!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < array.length(); i++){
                list.add(array.optString(i));
            }
            return list;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Needs no parameters; the object result becomes one UserHabit.
     */
    public UserHabit getUserHabitInfo() throws Exception {
        Object object = postRequest("getUserHabitInfo", ACTION_NAME, null);
        if(!(object instanceof JSONObject))
            throw new Exception("解析数据失败");
        try {
            UserHabit userHabit = new UserHabit();
            userHabit.deserialize((JSONObject) object);
            return userHabit;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * The habit value goes out under the key value; negatives are refused for both arguments.
     */
    public void updateUserHabit(int type, int habit) throws Exception{
        if(type < 0 || habit < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("value", habit);
        } catch (Exception e) {
            throw new Exception("组装数据失败", e);
        }
        postRequest("updateUserHabit", ACTION_NAME, params);
    }

    /**
     * Each array element becomes one Suggestion; getJSONObject makes a non-object entry abort the
     * list.
     */
    public List<Suggestion> getFeedbackList() throws Exception {
        Object json = postRequest("getFeedbackList", ACTION_NAME, null);
        if(!(json instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray array = (JSONArray) json;
            List<Suggestion> list = new ArrayList<Suggestion>();
            for(int i = 0; i < array.length(); i++){
                Suggestion suggest = new Suggestion();
                suggest.deserialize(array.getJSONObject(i));
                list.add(suggest);
            }
            return list;
        }catch (Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Sends no request: returns the production.jsp page through the context helper.
     */
    public String getProductionTips(){
        return getContextAbsoluteUrl("production.jsp");
    }

    /**
     * Unlike the zero-based searches above, page is sent as given and must be at least 1, as must
     * rows; page 1 is the first page.
     */
    public List<HealthAssessAbstract> getHealthAssessAbs(int page, int rows) throws Exception{
        if(page < 1 || rows < 1)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("page", page);
        params.put("rows", rows);
        Object o = postRequest("getHealthAssessAbst", ROOTI_ACTION_NAME, params);
        if(!(o instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray infoArray = (JSONArray) o;
            List<HealthAssessAbstract> healthAssessAbsList = new ArrayList<HealthAssessAbstract>();
            for (int i = 0; i < infoArray.length(); i++) {
                HealthAssessAbstract healthAssessAbs = new HealthAssessAbstract();
                healthAssessAbs.deserialize(infoArray.getJSONObject(i));
                healthAssessAbsList.add(healthAssessAbs);
            }
            return healthAssessAbsList;
        }
        catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Only an id of 0 is refused, with a plain Exception; the object result becomes a
     * HealthAssessDetail.
     */
    public HealthAssessDetail getHealthAssessDetail(long id) throws Exception{
        if(id == 0)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("id", id);
        Object o = postRequest("getHealthAssessDetail", ROOTI_ACTION_NAME, params);
        HealthAssessDetail healthAssessDetail = new HealthAssessDetail();
        if(!(o instanceof JSONObject))
            throw new Exception("解析数据失败");
        healthAssessDetail.deserialize((JSONObject) o);
        return healthAssessDetail;
    }

    /**
     * page must be at least 1 and is sent unshifted. rows is refused only when it equals 0.
     */
    public List<DoctorRecommend> getDoctorRecommend(int page, int rows) throws Exception{
        if(page < 1 || rows == 0)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("page", page);
        params.put("rows", rows);
        Object object = postRequest("getDoctorRecommend", ROOTI_ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");

        try {
            JSONArray jsonArray = (JSONArray) object;
            List<DoctorRecommend> list = new ArrayList<DoctorRecommend>();
            for (int i = 0; i < jsonArray.length(); i++){
                DoctorRecommend recommend = new DoctorRecommend();
                recommend.deserialize(jsonArray.getJSONObject(i));
                list.add(recommend);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * type is sent unchecked apart from being non-negative. The account must be non-empty.
     */
    public void focusDoctor(int type, String account) throws Exception{
        if(type < 0 || TextUtils.isEmpty(account))
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("type",type);
        params.put("account", account);
        postRequest("appTwoSaveFavDoctor", ACTION_NAME, params);
    }

    /**
     * Saves a store favourite with the same type rule as focusDoctor; storeId 0 is allowed.
     */
    public void focusStore(int type, long storeId) throws Exception{
        if(type < 0 || storeId < 0)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("type",type);
        params.put("storeId", storeId);
        postRequest("appTwoSaveFavStore", ACTION_NAME, params);
    }

    /**
     * appTwoQueryFav with type 3 lists stores; the same endpoint with 2 and 1 serves hospitals and
     * doctors below.
     */
    public List<StoreInfo> getAttentionStore() throws Exception{
        JSONObject params = new JSONObject();
        params.put("type", 3);
        Object object = postRequest("appTwoQueryFav", ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray jsonArray = (JSONArray) object;
            List<StoreInfo> list = new ArrayList<StoreInfo>();
            for (int i = 0; i < jsonArray.length(); i++){
                StoreInfo info = new StoreInfo();
                info.deserialize(jsonArray.getJSONObject(i));
                list.add(info);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Type 2 on appTwoQueryFav, with each element read as a Hospital.
     */
    public List<Hospital> getAttentionHospital() throws Exception{
        JSONObject params = new JSONObject();
        params.put("type", 2);
        Object object = postRequest("appTwoQueryFav", ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray jsonArray = (JSONArray) object;
            List<Hospital> list = new ArrayList<Hospital>();
            for (int i = 0; i < jsonArray.length(); i++){
                Hospital info = new Hospital();
                info.deserialize(jsonArray.getJSONObject(i));
                list.add(info);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Type 1 on appTwoQueryFav, with each element read as a DoctorAbstract.
     */
    public List<DoctorAbstract> getMyFocusDoctor() throws Exception{
        JSONObject params = new JSONObject();
        params.put("type", 1);
        Object object = postRequest("appTwoQueryFav", ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            JSONArray jsonArray = (JSONArray) object;
            List<DoctorAbstract> list = new ArrayList<DoctorAbstract>();
            for (int i = 0; i < jsonArray.length(); i++){
                DoctorAbstract info = new DoctorAbstract();
                info.deserialize(jsonArray.getJSONObject(i));
                list.add(info);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * id 0 is accepted. A missing result raises a no-report message, and a wrong type raises the
     * assembly-failure text.
     */
    public ReportDetail getReportDetail(long id) throws Exception{
        if(id < 0)
            throw new IllegalArgumentException("参数错误");
        JSONObject params = new JSONObject();
        params.put("id", id);
        Object object = postRequest("appTwoGetReportInfo", ACTION_NAME, params);
        if(object == null){
            throw new Exception("没有当前体检报告数据");
        }
        if(!(object instanceof JSONObject))
            throw new Exception("组装数据失败");
        try {
            ReportDetail detail = new ReportDetail();
            detail.deserialize((JSONObject) object);
            return detail;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Sends no request: returns the reportList.jsp page through the context helper.
     */
    public String getTestReportListUrl(){
        return getContextAbsoluteUrl("reportList.jsp");
    }

    /**
     * Uses optJSONObject, and failures in the loop are rewrapped as parse failures.
     */
    public List<Report> getReportList() throws Exception{
        Object object = postRequest("appTwoGetReportList", ACTION_NAME, null);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        try {
            List<Report> list = new ArrayList<Report>();
            JSONArray jsonArray = (JSONArray) object;
            for (int i = 0; i < jsonArray.length(); i++){
                Report report = new Report();
                report.deserialize(jsonArray.optJSONObject(i));
                list.add(report);
            }
            return list;
        }catch(Exception ex){
            throw new Exception("解析数据失败", ex);
        }
    }

    /**
     * Sends no request: returns the registerfd.jsp page through the context helper.
     */
    public String getRegisterUrl(){
        return getContextAbsoluteUrl("registerfd.jsp");
    }

    /**
     * Sends no request: returns the problem-report page through the context helper.
     */
    public String getReportProblemUrl(){
        return getContextAbsoluteUrl("wwz-reportProblem.jsp");
    }

    public String getHealthPlanUrl() {return getContextAbsoluteUrl("healthPlan.jsp");}

    /**
     * The evaluation must be non-empty and busiId nonzero. It is sent to updateCommentNew, not
     * updateComment.
     */
    public void savaConsultEvaluation(String evaluate, long busiId) throws Exception{
        if(evaluate == null || evaluate.length() < 1 || busiId == 0)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("busiId", busiId);
        params.put("evaluate", evaluate);
        postRequest("updateCommentNew", ACTION_NAME, params);
    }

    /**
     * Calls queryStoreForAppMap on the new action with drug id and barcode, and a null barcode is
     * dropped. Negative values are refused. Parsing is not wrapped, so a JSONException from the
     * loop propagates directly.
     */
    public List<StoreInfo> getStoresOnsale(long drugId, String barcode, double longitude, double latitude) throws Exception{
        if(drugId < 0 || longitude < 0 || latitude < 0)
            throw new Exception("参数错误");
        JSONObject params = new JSONObject();
        params.put("drugId", drugId);
        params.put("barcode", barcode);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        Object object = postRequest("queryStoreForAppMap", ACTION_NAME, params);
        if(!(object instanceof JSONArray))
            throw new Exception("解析数据失败");
        JSONArray array = (JSONArray) object;
        List<StoreInfo> list = new ArrayList<StoreInfo>();
        for(int i = 0; i < array.length(); i++){
            StoreInfo storeInfo = new StoreInfo();
            storeInfo.deserialize(array.getJSONObject(i));
            list.add(storeInfo);
        }
        return list;
    }

}
