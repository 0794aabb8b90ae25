/*
 * Wraps the app's HTTP JSON backend behind one client object per server base URL. Each public call
 * checks its arguments, builds a JSONObject, and hands it to httpRequest. httpRequest posts it to
 * base/appService/<action>!<method>.action, checks the JSON resultCode and returns the "result"
 * value. The caller then checks that value's type and turns it into model objects through their
 * deserialize methods. The instance keeps a login token, which is added to every body as tokenId,
 * and the last Set-Cookie value, which is sent back on later requests. Because httpRequest is
 * synchronized, calls on one instance run one at a time. A token returned by a login call is not
 * stored by that call: it reaches later requests only after setToken.
 */
package com.welvidex.appclient;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.welvidex.appclient.app.AddOrderResult;
import com.welvidex.appclient.app.Advertising;
import com.welvidex.appclient.app.CaseDetail;
import com.welvidex.appclient.app.CaseImage;
import com.welvidex.appclient.app.ClientVersion;
import com.welvidex.appclient.app.ConsultRecordAbstract;
import com.welvidex.appclient.app.ConsultRecordAbstract2;
import com.welvidex.appclient.app.ConsultRecordDetail;
import com.welvidex.appclient.app.ConsultRecordDetail2;
import com.welvidex.appclient.app.ConsultRecordDetail3;
import com.welvidex.appclient.app.DoctorAbstract;
import com.welvidex.appclient.app.DoctorCard;
import com.welvidex.appclient.app.DoctorComment;
import com.welvidex.appclient.app.DoctorDetail;
import com.welvidex.appclient.app.DrugAbstract;
import com.welvidex.appclient.app.DrugCategory;
import com.welvidex.appclient.app.DrugOrder;
import com.welvidex.appclient.app.DrugOrderAbstract;
import com.welvidex.appclient.app.DrugPrices;
import com.welvidex.appclient.app.DrugToBuy;
import com.welvidex.appclient.app.HealthDynamic;
import com.welvidex.appclient.app.KinshipInfo;
import com.welvidex.appclient.app.MeasureRecord;
import com.welvidex.appclient.app.MeasureRecord2;
import com.welvidex.appclient.app.MeasureRecordDetail;
import com.welvidex.appclient.app.OnlinePharmacist;
import com.welvidex.appclient.app.PharmacistAbstract;
import com.welvidex.appclient.app.PharmacistCard;
import com.welvidex.appclient.app.Prescription;
import com.welvidex.appclient.app.PrivateDoctorOrderAbstract;
import com.welvidex.appclient.app.PrivateDoctorOrderDetail;
import com.welvidex.appclient.app.PrivateDoctorPlan;
import com.welvidex.appclient.app.ReceiptAddress;
import com.welvidex.appclient.app.RecommendAbstract;
import com.welvidex.appclient.app.RecommendAbstract2;
import com.welvidex.appclient.app.RecommendDetail;
import com.welvidex.appclient.app.RecommendDetail2;
import com.welvidex.appclient.app.ServerAddress;
import com.welvidex.appclient.app.Sposter;
import com.welvidex.appclient.app.UserInfo;
import com.welvidex.appclient.app.UserInfo2;
import com.welvidex.appclient.app.WXPay;
import com.welvidex.appclient.store.DeliveryInfo;
import com.welvidex.appclient.store.StoreInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the base URL, the session token and cookie, and two Apache clients. Almost every endpoint
 * method goes through the synchronized httpRequest. httpRequestOld and checkUpdateHttpRequest are
 * separate Apache HttpClient paths with their own error mapping.
 */
public class AppClient {
	// 未登录回调
	public interface OnNoLoginListenner {
		/**
		 * httpRequest calls this when the server answers with resultCode -7. It runs on the
		 * requesting thread while the client's lock is still held, so a long-running listener
		 * delays every other request on this instance.
		 */
		void onNoLogin();
	}

	public static final String NOT_LOGIN_ACTION = "com.welvidex.gophar.unlogin.action";
	/**
	 * The integers checkUserAccount returns are compared against these two values.
	 */
	public static int ACCOUNT_STATUS_EXIST = 1; // 账号已存在
	public static int ACCOUNT_STATUS_NOT_EXIST = 0;// 账号尚未注册

	protected static final String TAG = "AppClient";
	/**
	 * Path segments placed after SERVER_CONTEXT to choose the server action class. For example,
	 * STORE_ACTION_NAME with method m gives base/appService/appStore!m.action.
	 */
	protected static final String STORE_ACTION_NAME = "appStore";
	protected static final String OLD_ACTION_NAME = "app";
	protected static final String NEW_ACTION_NAME = "appTwo";
	protected static final String ROOTI_ACTION_NAME = "appRooti";
	/**
	 * Context path that getHttpAbsoluteUrl resolves against httpUrl. The resolved path prefixes
	 * every request and every download link built below.
	 */
	protected static final String SERVER_CONTEXT = "appService";
	/**
	 * These three messages are the text of the exceptions thrown for a malformed reply
	 * (EM_SYSTEM), a transport or HTTP-status failure (EM_CONNECT) and a body-read failure
	 * (EM_RECV_DATA).
	 */
	protected static final String EM_SYSTEM = "系统错误";
	protected static final String EM_CONNECT = "连接服务失败";
	protected static final String EM_RECV_DATA = "接收数据失败";

	// 微信支付接口
	protected static final String WX_PAY = "wxPay";

	/**
	 * Null by default. When it is null, a -7 reply passes through httpRequest silently and its
	 * result is returned.
	 */
	protected OnNoLoginListenner noLoginListenner;

	/**
	 * Used only by httpRequestOld. Nothing in this class assigns it, so it has to be set before
	 * that path is used.
	 */
	protected HttpClient httpClient;
	/**
	 * Built once in the constructor by createHttpClient. It serves checkUpdateHttpRequest only.
	 */
	protected HttpClient updateHttpClient;

	/**
	 * Connection of the request in progress. It is written and read only inside the synchronized
	 * httpRequest, after the connection has been disconnected, to fetch the Set-Cookie header.
	 */
	protected HttpURLConnection conn;
	protected String httpUrl;
	/**
	 * When this is empty, httpRequest adds no tokenId to the request body.
	 */
	protected String token = "";
	/**
	 * Last non-empty Set-Cookie header the server sent. httpRequest sends it back as a Cookie
	 * header, so the server session follows this instance.
	 */
	protected String cookie = null;
	protected PrintWriter printWriter = null;
	protected BufferedReader bufferedReader = null;
	/**
	 * Static across all instances. The constructor only increments it to number the log line for
	 * each new client.
	 */
	static int count = 0;

	public String getToken() {
		return this.token;
	}

	/**
	 * Every later httpRequest adds this value to its body as tokenId. Passing an empty string or
	 * null stops that.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Replaces any earlier listener. Pass null to stop callbacks.
	 */
	public void setOnNoLoginListenner(OnNoLoginListenner listenner) {
		this.noLoginListenner = listenner;
	}

	public String getHttpAbsoluteUrl(String url) {
		if (TextUtils.isEmpty(url))
			return this.httpUrl;
		else if (!url.trim().startsWith("http://") && !url.trim().startsWith("https://")) {
			// The slash test reads the untrimmed string. A path with a leading space therefore
			// gets an extra "/" before it.
			if (url.codePointAt(0) == '/')
				return this.httpUrl + url;
			else
				return this.httpUrl + "/" + url;
		}
		return url;
	}

	/**
	 * Adds the requested width as a type query parameter. For example, "p.jpg" with 200 gives
	 * base/p.jpg?type=200, and "p.jpg?a=1" gives base/p.jpg?a=1&type=200.
	 */
	public String getImageHttpAbsoluteUrl(String url, int width) {
		String ret = getHttpAbsoluteUrl(url);
		if (ret.indexOf('?') < 0)
			ret += "?type=" + width;
		else
			ret += "&type=" + width;
		return ret;
	}

	/**
	 * The URL is stored as given. An empty value is only caught later, when httpRequest throws
	 * before opening any connection.
	 */
	public AppClient(String httpUrl) {
		this.httpUrl = httpUrl;
		updateHttpClient = createHttpClient();
		Log.e(TAG, "new AppClient" + (++count));
	}
	
	/**
	 * Builds the download link directly on httpUrl. The path is appended without URL encoding,
	 * unlike getPrescriptionUrl.
	 */
	public String getDoctorThumbnailPicUrl(String path) {
		return this.httpUrl + "/appService/appTwo!appTwodownpic.action?path=" + path;
	}

	/**
	 * Sent as deviceType by the login and feedback calls. It combines the board hardware name and
	 * the model, separated by one space.
	 */
	protected static String getDeviceType() {
		return Build.HARDWARE + " " + Build.MODEL;
	}

	protected static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Builds the Apache client. It waits 3000 ms for a pooled connection, 5000 ms to connect and
	 * 10000 ms per read. It registers plain sockets on port 80 and the default SSL factory on port
	 * 443. The thread-safe connection manager lets one client serve several threads at once.
	 */
	protected static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		//设置http请求预获取响应
		HttpProtocolParams.setUseExpectContinue(params, true);
		/*
		 * 从连接管理器获取连接的超时
		 */
		ConnManagerParams.setTimeout(params, 3000);
		/*
		 * 建立连接超时
		 */
		HttpConnectionParams.setConnectionTimeout(params, 5000);
		/**
		 * 读取超时
		 */
		HttpConnectionParams.setSoTimeout(params, 10000);
		// 设置HttpClient支持HTTP和HTTPS两种模式
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// 使用线程安全的连接管理来创建HttpClient
		ClientConnectionManager conManager = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conManager,params);
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns zero or less. It decodes the whole
	 * collected buffer as UTF-8 only at the end, so a multi-byte character split across two chunks
	 * still decodes correctly. The stream is not closed here.
	 */
	private  String inputToString(InputStream inputStream) throws IOException {
		byte[] buf = new byte[1024];
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		for (int len = inputStream.read(buf); len > 0; len = inputStream.read(buf)) {
			result.write(buf, 0, len);
		}
		return result.toString(HTTP.UTF_8);
	}

	/**
	 * Posts one request and returns the "result" value of the JSON reply. The HTTP status must be
	 * between 200 and 300. The body must be a JSON object with an integer resultCode. A code of 0
	 * returns the result. A code of -7 calls the no-login listener and still returns the result.
	 * Codes -2 and -6 raise typed exceptions. Any other nonzero code raises a plain Exception
	 * whose message comes from ErrorCode.
	 */
	protected synchronized  Object httpRequest(String method, JSONObject param, String actionName) throws Exception {
		if (TextUtils.isEmpty(this.httpUrl))
			throw new Exception("没有设置httpUrl");
		// The token goes into the caller's own JSONObject, so a param object reused later already
		// carries tokenId. With no param, a new object is made so the token is still sent.
		if (!TextUtils.isEmpty(this.token)) {
			if (param == null)
				param = new JSONObject();
			param.put("tokenId", this.token);
		}

		String url = this.getHttpAbsoluteUrl(SERVER_CONTEXT);
		url = url + "/" + actionName;

		int rcode;
		String resBody;
		try {
			// For example, method "userLogin" on action "app" opens
			// base/appService/app!userLogin.action.
			URL cUrl = new URL(String.format("%s!%s.action", url, method));
			conn = (HttpURLConnection) cUrl.openConnection();
			// POST请求
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 设置请求头参数
			conn.setRequestProperty("Content-Type", "text/html");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Charsert", "UTF-8");
			// Replays the session cookie captured from an earlier reply. The first request on a
			// new instance goes out without one.
			if (cookie != null)
				conn.addRequestProperty("Cookie", cookie);
			// These per-connection limits of 15 s replace the Apache client settings, which apply
			// only to the other two request paths.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.connect();
			
			// 发送数据
			if (param != null) {
				printWriter = new PrintWriter(conn.getOutputStream());
				printWriter.write(param.toString());
				printWriter.flush();
			}
		
			// On an error status, getInputStream throws. That exception lands in the catch below,
			// so HTTP errors of 400 and above surface as EM_CONNECT rather than NetException.
			rcode = conn.getResponseCode();
			resBody = inputToString(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(EM_CONNECT);
		}  finally {
			// Runs on success and failure alike. Closing printWriter also closes the request
			// output stream.
			conn.disconnect();
			try {
				if (printWriter != null) {
					printWriter.close();
				}
				if(bufferedReader!=null){
					bufferedReader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// This test catches only statuses that produced a readable body outside the accepted
		// range. For example, 204 and 300 pass, while 199 and 301 raise NetException.
		if (rcode < 200 || rcode > 300)
			throw new NetException(EM_CONNECT);

		String c = conn.getHeaderField("Set-Cookie");
		// Only a non-empty header replaces the stored cookie, so replies without Set-Cookie keep
		// the existing session.
		if (!TextUtils.isEmpty(c))
			cookie = c;

		JSONObject result = null;
		try {
			// A body that is not a JSON object, or that has no integer resultCode, is reported as
			// EM_SYSTEM without its cause.
			result = new JSONObject(resBody);
			rcode = result.getInt("resultCode");
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM);
		}

		if (rcode != 0) {
			String errMsg = ErrorCode.toString(rcode);
			// Only -7 falls through to the return below. Each other nonzero code throws before the
			// result is read.
			if (rcode == -7) {
				// 未登录时只通知监听者，结果照常返回
				if (noLoginListenner != null)
					noLoginListenner.onNoLogin();
			} else if (rcode == -2)
				throw new UnregisteredException(errMsg);
			else if (rcode == -6)
				throw new VoidPasswordException(errMsg);
			else
				throw new Exception(errMsg);
		}
		// opt returns null when "result" is absent. Callers that test with instanceof reject null
		// together with wrong types.
		return result.opt("result");
	}

	/**
	 * Same URL scheme, but sent as an Apache POST through httpClient. It adds no token and no
	 * cookie, accepts only statuses 200 to 299, and wraps causes into its exceptions. Code -7
	 * raises NotLoggedInException instead of calling the listener.
	 */
	protected Object httpRequestOld(String method, JSONObject param, String actionName) throws Exception {
		if (TextUtils.isEmpty(this.httpUrl))
			throw new Exception("没有设置httpUrl");

		Object ret = null;
		HttpResponse res = null;

		String url = this.getHttpAbsoluteUrl(SERVER_CONTEXT);
		url = url + "/" + actionName;
		// The body, when there is one, is sent as a UTF-8 StringEntity. Without param the POST has
		// no entity.
		HttpPost req = new HttpPost(String.format("%s!%s.action", url, method));
		if (param != null) {
			try {
				req.setEntity(new StringEntity(param.toString(), HTTP.UTF_8));
			} catch (Exception e) {
				throw new Exception(EM_SYSTEM, e);
			}
		}

		Thread.sleep(0);
		try {
			res = httpClient.execute(req);
			StatusLine statusLine = res.getStatusLine();
			// ret only marks success here. The parsed resultCode overwrites it below.
			if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300)
				ret = "";
			else
				throw new Exception(statusLine.getReasonPhrase());
		} catch (Exception e) {
			// Both transport errors and the non-2xx exception just above become a NetException
			// with EM_CONNECT, and the original is kept as the cause.
			throw new NetException(EM_CONNECT, e);
		}
		Thread.sleep(0);
		String resBody = null;
		try {
			// Reads the whole entity as UTF-8. A failure here is reported as EM_RECV_DATA,
			// separately from connection failures.
			resBody = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			throw new NetException(EM_RECV_DATA, e);
		}
		JSONObject result = null;
		try {
			result = new JSONObject(resBody);
			ret = result.getInt("resultCode");
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM);
		}

		// ret always holds the Integer from getInt at this point, because a parse failure throws
		// above.
		int rcode = ((Number) ret).intValue();
		if (rcode == 0)
			return result.opt("result");
		else {
			String errMsg = ErrorCode.toString(rcode);
			if (rcode == -7)
				throw new NotLoggedInException(errMsg);
			else if (rcode == -2)
				throw new UnregisteredException(errMsg);
			else if (rcode == -6)
				throw new VoidPasswordException(errMsg);
			else
				throw new Exception(errMsg);
		}
	}
	
	/**
	 * 检查升级请求
	 */
	protected Object checkUpdateHttpRequest(String method, JSONObject param, String actionName) throws Exception {
		if (TextUtils.isEmpty(this.httpUrl))
			throw new Exception("没有设置httpUrl");

		Object ret = null;
		HttpResponse res = null;

		String url = this.getHttpAbsoluteUrl(SERVER_CONTEXT);
		url = url + "/" + actionName;
		HttpPost req = new HttpPost(String.format("%s!%s.action", url, method));
		if (param != null) {
			try {
				req.setEntity(new StringEntity(param.toString(), HTTP.UTF_8));
			} catch (Exception e) {
				throw new Exception(EM_SYSTEM, e);
			}
		}

		Thread.sleep(0);
		try {
			res = updateHttpClient.execute(req);
			StatusLine statusLine = res.getStatusLine();
			if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300)
				ret = "";
			else
				throw new Exception(statusLine.getReasonPhrase());
		} catch (Exception e) {
			throw new NetException(EM_CONNECT, e);
		}
		Thread.sleep(0);
		String resBody = null;
		try {
			resBody = EntityUtils.toString(res.getEntity(), HTTP.UTF_8);
		} catch (Exception e) {
			throw new NetException(EM_RECV_DATA, e);
		}
		JSONObject result = null;
		try {
			result = new JSONObject(resBody);
			ret = result.getInt("resultCode");
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM);
		}

		int rcode = ((Number) ret).intValue();
		if (rcode == 0)
			return result.opt("result");
		else {
			String errMsg = ErrorCode.toString(rcode);
			if (rcode == -7)
				throw new NotLoggedInException(errMsg);
			else if (rcode == -2)
				throw new UnregisteredException(errMsg);
			else if (rcode == -6)
				throw new VoidPasswordException(errMsg);
			else
				throw new Exception(errMsg);
		}
	}
	
	/**
	 * Registers the device id. The reply's result is ignored, so success means only that
	 * resultCode was 0 or -7.
	 */
	public void deviceReg(String deviceId) throws Exception {
		Log.e(TAG, "deviceReg");
		if (TextUtils.isEmpty(deviceId))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("imei", deviceId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("mobileReg", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_mobileRegAndLogin * 请求地址：OLD_ACTION_NAME （app） * 功能描述：保存用户信息，完成登录 * parameters * iemi 国际设备 * deviceType 手机品牌 * sysVersion 手机系统版本 * version 客户端版本 * channel 渠道 * String 返回的token
	 * ******************************************************************************
	 */
	public String saveMobileImeiInfoAndLogin(String deviceId, String ver, String channel) throws Exception {
		Log.e(TAG, "deviceLogin");
		if (TextUtils.isEmpty(deviceId))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("imei", deviceId);
			param.put("deviceType", getDeviceType());
			param.put("sysVersion", getOsVersion());
			param.put("version", ver);
			param.put("channel", channel);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("mobileRegAndLogin", param, OLD_ACTION_NAME);
		return result.toString();
	}

	/**
	 * deviceId is not checked. If it is null, JSONObject.put removes the imei key instead of
	 * sending a null.
	 */
	public void userReg(String deviceId, String account, String code, String password, double longitude, double latitude) throws Exception {
		Log.e(TAG, "userReg");
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("imei", deviceId);
			param.put("phoneNum", account);
			param.put("code", code);
			param.put("password", password);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("userReg", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_checkUserAccount * 请求地址：OLD_ACTION_NAME （app） * 功能描述：判断账号是否存在 * parameters * account 手机号或电子邮箱 * integer 结果状态码（1为已存在，0为不存在）
	 * ******************************************************************************
	 */
	public int checkUserAccount(String account) throws Exception {
		if (account == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("phoneNum", account);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("checkUserAccount", param, OLD_ACTION_NAME);
		if (result instanceof Number)
			return ((Number) result).intValue();
		throw new Exception(EM_SYSTEM);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_resetPassword * 请求地址：OLD_ACTION_NAME （app） * 功能描述：重设密码 * parameters * account 手机号或电子邮箱 * code 验证码 * password 密码 * none
	 * ******************************************************************************
	 */
	public void resetPassword(String account, String code, String password) throws Exception {
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("phoneNum", account);
			param.put("code", code);
			param.put("password", password);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("changePassWordByCode", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_userLogin * 请求地址：OLD_ACTION_NAME （app） * 功能描述：登录 * parameters * account 手机号或电子邮箱 * password 密码 * deviceType 系统型号 * osVersion 手机系统版本 * version 客户端版本
	 * * String 返回的token
	 * *******************************************************************************
	 */
	public String userLogin(String account, String password, String ver) throws Exception {
		Log.e(TAG, "userLogin");
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			if (account.lastIndexOf("@") != -1)
				param.put("email", account);
			else
				param.put("phoneNum", account);
			param.put("password", password);
			param.put("deviceType", getDeviceType());
			param.put("osVersion", getOsVersion());
			param.put("version", ver);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("userLogin", param, OLD_ACTION_NAME);
		String ret = result.toString();
		// An empty result is treated as a failed login and raised as EM_SYSTEM.
		if (!TextUtils.isEmpty(ret))
			return ret;
		throw new Exception(EM_SYSTEM);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_heart * 请求地址：OLD_ACTION_NAME （app）
	 * * 功能描述：心跳包 * parameters * none * none * ******************************************************************************
	 */
	public void heart() throws Exception {
		// Without a token this request carries no body at all, because param stays null.
		this.httpRequest("heart", null, OLD_ACTION_NAME);
	}

	public void logout() throws Exception {
		Log.e(TAG, "logout");
		// The local token and cookie are left unchanged by this call.
		this.httpRequest("logout", null, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_getUserInfo * 请求地址：OLD_ACTION_NAME
	 * （app） * 功能描述：获取用户信息 * parameters * none * UserInfo *
	 * ******************************************************************************
	 */
	public UserInfo readUserInfo() throws Exception {
		// A non-object result, and any failure inside deserialize, both surface as EM_SYSTEM.
		Object result = this.httpRequest("getUserInfo", null, OLD_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			UserInfo ui = new UserInfo();
			ui.deserialize((JSONObject) result);
			return ui;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_updateUserInfo * 请求地址：OLD_ACTION_NAME （app） * 功能描述：更新用户信息 * parameters * UserInfo * none * ******************************************************************************
	 */
	public void saveUserInfo(UserInfo userInfo) throws Exception {
		if (userInfo == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		// serialize fills a fresh object, and httpRequest then adds tokenId to it.
		userInfo.serialize(param);
		this.httpRequest("updateUserInfo", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_sendCheckCode * 请求地址：OLD_ACTION_NAME （app） *
	 * 功能描述：发送验证码 * parameters * account 手机号 * codeType 验证码类型 * none *
	 * ******************************************************************************
	 */
	public void sendCheckCode(String account, int codeType) throws Exception {
		// Only an empty account triggers this error. String.valueOf of an int is never empty, so
		// every codeType value is accepted.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(String.valueOf(codeType))) {
			throw new IllegalArgumentException("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("phoneNum", account);
			param.put("codeType", codeType);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("sendCheckCode", param, OLD_ACTION_NAME);
	}

	/*
	 * 接口名称：REQ_getAuthrizePic 请求地址：app 功能描述：获取处方图片 row 获取条数 page 页码 List<Prescription>
	 */
	public List<Prescription> queryPrescription(int row, int page) throws Exception {
		// page is zero-based for callers and one-based on the wire. For example, row 10 with page
		// 0 requests page 1. This endpoint names the size key "row", not "rows".
		if (row <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("row", row);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("getAuthrizePic", param, OLD_ACTION_NAME);
		// A single element that is not a JSON object fails the whole list with EM_SYSTEM, not just
		// that one item.
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);

		try {
			JSONArray items = (JSONArray) result;
			ArrayList<Prescription> ps = new ArrayList<Prescription>();
			for (int i = 0; i < items.length(); i++) {
				Prescription item = new Prescription();
				item.deserialize(items.getJSONObject(i));
				ps.add(item);
			}
			return ps;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_uploadCousultEvaluation * 请求地址：app （app） * 功能描述：业务评论 * parameters * busiid 业务编号 * grade 评分 * none *
	 * ******************************************************************************
	 */
	public void businessEvaluate(String busiid, int grade, double longitude, double latitude) throws Exception {
		// Only a negative grade is rejected, so 0 is accepted. Longitude and latitude are sent
		// unchecked.
		if (TextUtils.isEmpty(busiid) || grade < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", busiid);
			param.put("grade", grade);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("uploadCousultEvaluation", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：updateComment * 请求地址：app （appTwo） * 功能描述：业务评论 * parameters * busiId 业务编号 * grade 评分 * evaluate 评价内容 * none *
	 * ******************************************************************************
	 */
	public void updataComment(String busiId, int grade,String evaluate,double longitude, double latitude) throws Exception {
		// Sent to the appTwo action under the key busiId, unlike the lowercase busiid used by
		// businessEvaluate. A null evaluate removes that key from the body.
		if (TextUtils.isEmpty(busiId) || grade < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiId", busiId);
			param.put("grade", grade);
			param.put("evaluate", evaluate);
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("updateComment", param, NEW_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_appFeedback * 请求地址：app （app） * 功能描述：意见反馈 * parameters * resolution 分辨率 * dpi
	 * dpi * advice 意见建议 * none *
	 * ******************************************************************************
	 */
	public void appFeedback(String resolution, String dpi, String advice, String contactInfo, String version, int type) throws Exception {
		// The OS version goes under the key osType, while the login calls use osVersion.
		// contactInfo and version are not checked.
		if (TextUtils.isEmpty(resolution) || TextUtils.isEmpty(dpi) || TextUtils.isEmpty(advice))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("resolution", resolution);
			param.put("dpi", dpi);
			param.put("advice", advice);
			param.put("deviceType", getDeviceType());
			param.put("osType", getOsVersion());
			param.put("contactInfo", contactInfo);
			param.put("version", version);
			param.put("type", type);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("uploadAdvice", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称： REQ_getPharmacistInfo * 请求地址：app （app） * 功能描述：获取药师信息 * parameters * pharAccount 药师账号
	 * * PharmacistCard * ******************************************************************************
	 */
	public PharmacistCard queryPharmacist(String pharAccount) throws Exception {
		if (TextUtils.isEmpty(pharAccount))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("pharAccount", pharAccount);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		// Errors from deserialize are not wrapped here, so they reach the caller as they are.
		Object result = this.httpRequest("getPharmacistInfo", param, OLD_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		PharmacistCard pharmacistCard = new PharmacistCard();
		pharmacistCard.deserialize((JSONObject) result);
		return pharmacistCard;
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_UploadFindStoreCount * 请求地址：app （app） * 功能描述：上传查找药店次数 * parameters * count 次数
	 * none * ******************************************************************************
	 */
	public void addDrugStoreUseTimes(int count) throws Exception {
		// Counts below 1 are rejected before any request is made.
		if (count <= 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("count", count);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("uploadFindStoreCount", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_queryStoreForAppMap * 请求地址：app （app） * 功能描述：查询地图上店 * parameters *
	 * longitude 经度 * latitude 纬度 * StoreInfo列表 *
	 * ******************************************************************************
	 */
	public List<StoreInfo> getStoreInfo(double longitude, double latitude) throws Exception {
		// Only non-negative coordinates pass, so any negative longitude or latitude is rejected
		// locally.
		if (longitude < 0 || latitude < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("queryStoreForAppMap", param, OLD_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<StoreInfo> stores = new ArrayList<StoreInfo>();
			for (int i = 0; i < items.length(); i++) {
				StoreInfo item = new StoreInfo();
				item.deserialize(items.getJSONObject(i));
				stores.add(item);
			}
			return stores;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ****************************************************************************** * 接口名称：REQ_saveMQueryStoreLog * 请求地址：app （app） * 功能描述：保存查询日志 * parameters * longitude 经度 * latitude 纬度 * none *
	 * ******************************************************************************
	 */
	public void addUseDrugStoreLog(double longitude, double latitude) throws Exception {
		// Uses the same non-negative coordinate rule as getStoreInfo. The reply's result is
		// ignored.
		if (longitude < 0 || latitude < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("longitude", longitude);
			param.put("latitude", latitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("saveMQueryStoreLog", param, OLD_ACTION_NAME);
	}

	/*
	 * ****************************************************************************** * 接口名称：appTwoGetStoreInfo * 请求地址：app （appTwo） * 功能描述：商家信息 * parameters * storeId 商家Id * StoreInfo *
	 * ******************************************************************************
	 */
	public StoreInfo getOrderStoreInfo(long storeId) throws Exception {
		// A storeId of 0 is accepted; only negative ids are rejected.
		if (storeId < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("storeId", storeId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwoGetStoreInfo", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			StoreInfo order = new StoreInfo();
			order.deserialize((JSONObject) result);
			return order;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * Builds a link without sending a request. It returns "" when httpUrl or the name is empty.
	 */
	public String getPrescriptionUrl(String authrizePicName) {	
		String url = "";
		if (TextUtils.isEmpty(this.httpUrl) || TextUtils.isEmpty(authrizePicName))
			return url;
		try {
			// Backslashes become slashes before encoding, and URLEncoder then escapes those
			// slashes too. For example, "a\b c.jpg" becomes "a%2Fb+c.jpg". If encoding fails, the
			// raw name is used.
			authrizePicName = URLEncoder.encode(authrizePicName.replace("\\", "/"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        url = String.format("%s/%s!downloadAuthrizePic.action?path=%s", 
        		this.getHttpAbsoluteUrl(SERVER_CONTEXT),
        		OLD_ACTION_NAME, 
        		authrizePicName);  
        
        return url;
	}
	
	/**
	 * Same steps as getPrescriptionUrl, but it points at the compressed-image download method.
	 */
	public String getThumbPrescriptionUrl(String authrizePicName) {
		String url = "";
		if (TextUtils.isEmpty(this.httpUrl) || TextUtils.isEmpty(authrizePicName))
			return url;
		try {			
			authrizePicName = URLEncoder.encode(authrizePicName.replace("\\", "/"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        url = String.format("%s/%s!downloadCompressAuthrizePic.action?path=%s", 
        		this.getHttpAbsoluteUrl(SERVER_CONTEXT),
        		OLD_ACTION_NAME, 
        		authrizePicName);  
        
        return url;
	}

	/*
	 * ****************************************************************************** * queryOnlinePharm * 请求地址：OLD_ACTION_NAME （app） * 功能描述：查询在线药剂师 * parameters * void * OnlinePharmacist（取列表第一项） *
	 * ******************************************************************************
	 */
	public OnlinePharmacist queryOnlinePharm() throws Exception {
		// Only the first element of the returned array is used. An empty array makes
		// getJSONObject(0) throw, and that is reported as EM_SYSTEM.
		Object result = this.httpRequest("queryOnlinePharm", null, OLD_ACTION_NAME);

		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray pharm = (JSONArray) result;
			OnlinePharmacist oPharm = new OnlinePharmacist();
			oPharm.deserialize(pharm.getJSONObject(0));
			return oPharm;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：searchConsultRecordAbstract *
	 * 请求地址：app （appTwo） * 功能描述：查询咨询记录摘要 * parameters * rows 行数 * page 页码 * 返回对象ConsultRecordAbstract列表
	 * *********************************************************************************
	 */
	public List<ConsultRecordAbstract> searchConsultRecordAbstract(int rows, int page) throws Exception {
		// Same paging pattern as the other list calls. rows must be above 0 and page at least 0,
		// and page+1 is sent. Every array element is deserialized in order, and the first bad
		// element fails the whole call.
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwosearchConsultRecordAbstract", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<ConsultRecordAbstract> records = new ArrayList<ConsultRecordAbstract>();
			for (int i = 0; i < items.length(); i++) {
				ConsultRecordAbstract record = new ConsultRecordAbstract();
				JSONObject jsonObject = items.getJSONObject(i);
				record.deserialize(jsonObject);
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * *************************************************************************** * 接口名称
	 * ：searchConsultRecordAbstract2 * 请求地址：app （appTwo） * 功能描述：查询咨询记录摘要 * parameters * rows 行数 * page 页码 * 返回对象ConsultRecordAbstract2列表 *
	 * ****************************************************************************
	 */
	public List<ConsultRecordAbstract2> searchConsultRecordAbstract2(int rows, int page) throws Exception {
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		// The server method name here has no appTwo prefix, unlike searchConsultRecordAbstract.
		Object result = this.httpRequest("searchConsultRecordAbstract2", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;

			ArrayList<ConsultRecordAbstract2> records = new ArrayList<ConsultRecordAbstract2>();
			for (int i = 0; i < items.length(); i++) {
				ConsultRecordAbstract2 record = new ConsultRecordAbstract2();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	public ConsultRecordDetail getConsultRecordDetail(long busiId) throws Exception {
		// Only 0 is rejected, so negative ids are sent. The id goes under the lowercase key
		// busiid.
		if (busiId == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", busiId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwogetConsultRecordDetails", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			ConsultRecordDetail record = new ConsultRecordDetail();
			record.deserialize((JSONObject) result);
			return record;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 根据业务Id查询咨询详细
	 */
	public ConsultRecordDetail2 getConsultRecordDetail2(long busiId) throws Exception {
		// Unlike getConsultRecordDetail, the id is sent under the key busiId.
		if (busiId == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiId", busiId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("getConsultRecordDetail2", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			ConsultRecordDetail2 record = new ConsultRecordDetail2();
			record.deserialize((JSONObject) result);
			return record;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：getConsultRecordCount *
	 * 请求地址：app （appTwo） * 功能描述：查询咨询记录摘要总数 *
	 * *********************************************************************************
	 */
	public int getConsultRecordCount() throws Exception {
		// Returns the server's total as an int. A non-numeric result raises EM_SYSTEM.
		Object result = this.httpRequest("appTwogetConsultRecordCount", null, NEW_ACTION_NAME);
		if (result instanceof Number)
			return ((Number) result).intValue();
		throw new Exception(EM_SYSTEM);
	}

	/*
	 * ******************************************************************************** * 类目接口：appTwodelConsultRecord * 请求地址：app （appTwo）
	 * * 功能描述：删除咨询记录 * busiid 业务id ********************************************************************************
	 */
	public void delectConsultRecord(String busiid) throws Exception {
		// Only null is rejected, so an empty id is still sent.
		if (busiid == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", busiid);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		this.httpRequest("appTwodelConsultRecord", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：appTwosearchDrugAbstractByName * 请求地址：app （appTwo） *
	 * 功能描述：按名称查询药品摘要 * parameters * name 药品名 * rows 行数 * page 页数 * DrugAbstract列表 *********************************************************************************
	 */
	public List<DrugAbstract> searchDrugAbstractByName(String name, int rows, int page) throws Exception {
		// The name is sent under the key cnname. An empty name is rejected before any request is
		// made.
		if (rows <= 0 || page < 0 || TextUtils.isEmpty(name))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("cnname", name);
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwosearchDrugAbstractByName", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<DrugAbstract> records = new ArrayList<DrugAbstract>();
			for (int i = 0; i < items.length(); i++) {
				DrugAbstract record = new DrugAbstract();
				JSONObject jsonObject = items.getJSONObject(i);
				record.deserialize(jsonObject);
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * 接口名称： REQ_getDrugCategory 请求地址：app 功能描述：获取药品分类 parameters * ********************************************************************************
	 */
	public List<DrugCategory> getDrugCategory(Long cateId) throws Exception {
		// Only a null cateId is rejected, so any numeric value, including 0 and negative ones, is
		// sent.
		if (cateId == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("cateId", cateId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwogetDrugCategory", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<DrugCategory> records = new ArrayList<DrugCategory>();
			for (int i = 0; i < items.length(); i++) {
				DrugCategory record = new DrugCategory();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：REQGetDrugAbstractByCategory * 请求地址：app （appTwo） *
	 * 功能描述：根据类目获取药品摘要 * parameters * cateId 类目Id * rows 行数 * page 页码 *********************************************************************************
	 */
	public List<DrugAbstract> getDrugAbstractByCategory(Long cateId, int rows, int page) throws Exception {
		// Same paging rules as the other list calls, with the category sent as cateId.
		if (rows <= 0 || page < 0 || cateId == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("cateId", cateId);
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwogetDrugAbstractByCategory", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<DrugAbstract> records = new ArrayList<DrugAbstract>();
			for (int i = 0; i < items.length(); i++) {
				DrugAbstract record = new DrugAbstract();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 功能描述：药品明细页面地址 * drugId 药品Id ********************************************************************************
	 */
	public String getDrugDetailsUrl(Long drugId) throws Exception {
		// Only builds a link. For example, drugId 42 gives
		// base/appService/drugByCode.jsp?drugid=42.
		if (drugId == null)
			throw new IllegalArgumentException("参数错误");

		return String.format("%s/drugByCode.jsp?drugid=%d", this.getHttpAbsoluteUrl(SERVER_CONTEXT), drugId);
	}

	/*
	 * ******************************************************************************** * 功能描述：按条码获取药品明细页面地址 * code 条码 ********************************************************************************
	 */
	public String getDrugDetailByCode(String code) throws Exception {
		if (code == null)
			throw new IllegalArgumentException("参数错误");

		// The barcode is appended as given, without URL encoding.
		return String.format("%s/drugByCode.jsp?barcode=%s", this.getHttpAbsoluteUrl(SERVER_CONTEXT), code);
	}

	/*
	 * ******************************************************************************** * 类目接口：REQSearchPharmacistByDefault * 请求地址：app（appTwo）
	 * * 功能描述：默认查询药剂师 * parameters * rows 行数 * page 页码 *********************************************************************************
	 */
	public List<PharmacistAbstract> searchPharmacistByDefault(int rows, int page) throws Exception {
		// Sent to appTwosearchPharmacistByDefault with the usual conversion of page to page+1.
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwosearchPharmacistByDefault", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<PharmacistAbstract> records = new ArrayList<PharmacistAbstract>();
			for (int i = 0; i < items.length(); i++) {
				PharmacistAbstract record = new PharmacistAbstract();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：REQSearchPharmacistByCondition * 请求地址：app（appTwo）
	 * * 功能描述：按条件查询药剂师 * parameters * type 类型 * status 状态 * rows 行数 * page 页码 *********************************************************************************
	 */
	public List<PharmacistAbstract> searchPharmacistByCondition(int type, int status, int rows, int page) throws Exception {
		// type and status must both be non-negative and are sent as they are, together with the
		// paging fields.
		if (rows <= 0 || page < 0 || type < 0 || status < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("type", type);
			param.put("status", status);
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwosearchPharmacistByCondition", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<PharmacistAbstract> records = new ArrayList<PharmacistAbstract>();
			for (int i = 0; i < items.length(); i++) {
				PharmacistAbstract record = new PharmacistAbstract();
				JSONObject jsonObject = items.getJSONObject(i);
				record.deserialize(jsonObject);
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：addReceiptAddress * 请求地址：app（appTwo）
	 * * 功能描述：添加收货地址 * parameters * address 收货地址 *********************************************************************************
	 */
	public int addReceiptAddress(ReceiptAddress address) throws Exception {
		 // && binds tighter than ||. The call is rejected when the name is empty, or the phone is
		 // empty, or both the address text is empty and the sposter id is 0. An address with a
		 // sposter id may therefore have empty address text.
		 if (TextUtils.isEmpty(address.getContactName()) || TextUtils.isEmpty(address.getContactPhone())|| TextUtils.isEmpty(address.getContactAddress()) &&  address.getSposterId() == 0)
			 throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		address.serialize(param);
		// The result is cast straight to Integer, so the reply must carry a JSON integer within
		// int range. Any other type raises ClassCastException.
		return ((Integer) this.httpRequest("appTwoaddReceiptAddress", param, NEW_ACTION_NAME)).intValue();
	}

	/*
	 * ******************************************************************************** * 类目接口：delReceiptAddress * 请求地址：app（appTwo）
	 * * 功能描述：删除收货地址 * parameters * addressId 地址Id * none *********************************************************************************
	 */
	public void delReceiptAddress(String addrId) throws Exception {
		// Only the exact empty string is rejected. The id goes under the key addrid.
		if (addrId.equals(""))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("addrid", addrId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		this.httpRequest("appTwodelReceiptAddress", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：updateReceiptAddress * 请求地址：app（appTwo）
	 * * 功能描述：更新收货地址 * parameters * newAddress 收货地址 * none
	 * *********************************************************************************
	 */
	public void updateReceiptAddress(ReceiptAddress newAddress) throws Exception {
		// Uses the same acceptance rule as addReceiptAddress. The reply's result is ignored.
		if (TextUtils.isEmpty(newAddress.getContactName()) || TextUtils.isEmpty(newAddress.getContactPhone())|| TextUtils.isEmpty(newAddress.getContactAddress()) &&  newAddress.getSposterId() == 0)
			 throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		newAddress.serialize(param);
		this.httpRequest("appTwoupdateReceiptAddress", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：getReceiptAddress * 请求地址：app（appTwo）
	 * * 功能描述：获取收货地址 * parameters * none * ReceiptAddress列表 *********************************************************************************
	 */
	public List<ReceiptAddress> getReceiptAddress() throws Exception {
		// Returns every address the server lists, in array order.
		Object result = this.httpRequest("appTwogetReceiptAddress", null, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<ReceiptAddress> records = new ArrayList<ReceiptAddress>();
			for (int i = 0; i < items.length(); i++) {
				ReceiptAddress record = new ReceiptAddress();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：addDrugOrder * 请求地址：app（appTwo）
	 * * 功能描述：提交订单 *********************************************************************************
	 */
	public long addDrugOrder(DrugOrder order) throws Exception {
		// Returns the new order id. A non-numeric result raises EM_SYSTEM.
		if (order == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		order.serialize(param);
		Object result = this.httpRequest("addDrugOrder", param, NEW_ACTION_NAME);
		if (!(result instanceof Number))
			throw new Exception(EM_SYSTEM);
		return ((Number) result).longValue();
	}

	/**
	 * 提交订单2，返回的订单号和实际金额写回order
	 */
	public void addDrugOrder2(DrugOrder order) throws Exception {
		if (order == null)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		order.serialize(param);
		Object result = this.httpRequest("addDrugOrder2", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		// Missing orderId or orderAmount fields default to 0. A non-positive id or amount is only
		// logged, not thrown, so callers must check the order themselves.
		order.setId(((JSONObject)result).optLong("orderId", 0));
		order.setAmount(((JSONObject)result).optDouble("orderAmount", 0));
		if (order.getId() <= 0 || order.getAmount() <= 0)
			Log.e(TAG, "addDrugOrder2----id:"+order.getId() + ",amount:"+order.getAmount());
	}
	/*
	 * ******************************************************************************** * 类目接口：searchNearbySposter * 请求地址：app（appTwo）
	 * * 功能描述：查询附近公共地址点 * parameters * logitude 经度 * latitude 维度
	 * *********************************************************************************
	 */
	public List<Sposter> searchNearbySposter(double userlongitude,double userlatitude) throws Exception {
		// Only an exact 0 for either coordinate is rejected; negative coordinates pass. Latitude
		// is put into the body first, although longitude is the first parameter.
		if (userlatitude == 0 || userlongitude == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("latitude", userlatitude);
			param.put("longitude", userlongitude);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwogetBSposter", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<Sposter> sposters = new ArrayList<Sposter>();
			for (int i = 0; i < items.length(); i++) {
				Sposter sposter = new Sposter();
				sposter.deserialize(items.getJSONObject(i));
				sposters.add(sposter);
			}
			return sposters;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：searchdrugOrderAbstract * 请求地址：app（appTwo）
	 * * 功能描述：查询订单 * parameters * rows 行数 * page 页号 * DrugOrderAbstract列表 *********************************************************************************
	 */
	public List<DrugOrderAbstract> searchdrugOrderAbstract(int rows, int page) throws Exception {
		// The server method is spelled appTwosearchDrogOrderAbstract, and the call works only
		// while that spelling matches the server.
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwosearchDrogOrderAbstract", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<DrugOrderAbstract> records = new ArrayList<DrugOrderAbstract>();
			for (int i = 0; i < items.length(); i++) {
				DrugOrderAbstract record = new DrugOrderAbstract();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：getDrugOrderDetail * 请求地址：app（appTwo）
	 * * 功能描述：查询订单明细 * orderId 订单Id * DrugOrder *********************************************************************************
	 */
	public DrugOrder getDrugOrderDetail(int orderId) throws Exception {
		// Takes an int id, unlike the long ids of the other order calls. Only 0 is rejected.
		// Errors from deserialize are not wrapped.
		if (orderId == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", orderId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		Object result = this.httpRequest("appTwogetDrugOrder", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		else {
			DrugOrder order = new DrugOrder();
			order.deserialize((JSONObject) result);
			return order;
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：updateCancelDrugOrder * 请求地址：app（appTwo）
	 * * 功能描述：取消订单 * orderId 订单Id * none *********************************************************************************
	 */
	public void cancelDrugOrder(long orderId) throws Exception {
		// Only 0 is rejected. The reply's result is ignored.
		if (orderId == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", orderId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("appTwoupdateCancelDrugOrder", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：delDrugOrder * 请求地址：app（appTwo）
	 * * 功能描述：删除订单 * id 订单Id * none *********************************************************************************
	 */
	public void delDrugOrder(long id) throws Exception {
		// Same id rule as cancelDrugOrder, sent under the key orderId.
		if (id == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", id);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("appTwodelDrugOrder", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：confirmOrder * 请求地址：app（appTwo）
	 * * 功能描述：确认订单 * orderId 订单Id * none *********************************************************************************
	 */
	public void confirmOrder(long orderId) throws Exception {
		// Sent to the server method appTwoupdateDealClose.
		if (orderId == 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", orderId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

		this.httpRequest("appTwoupdateDealClose", param, NEW_ACTION_NAME);
	}

	/*
	 * ******************************************************************************** * 类目接口：getAliPay * 请求地址：link *
	 * 功能描述：跳转到支付 * id 订单id * number 金额 *********************************************************************************
	 */
	public String getAlipayUrl(long orderId, Double number) {
		String url = "";
		try {
			String sbu = URLEncoder.encode("药品", "UTF-8");
			url = this.getHttpAbsoluteUrl(String.format(Locale.US,

			"/alpay/alipayapi.jsp?WIDout_trade_no=%d&WIDsubject=%s&WIDtotal_fee=%.2f", orderId, sbu, number));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	/*
	 * ******************************************************************************** * 类目接口：searchRecommendAbstract * 请求地址：app（appTwo） *
	 * 功能描述：查询药品推荐摘要 * rows 行数 * page 页号 *********************************************************************************
	 */
	public List<RecommendAbstract> searchRecommendAbstract(int rows, int page) throws Exception {
		// Standard paged list; page 0 is sent as page 1.
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwosearchRecommendAbstract", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<RecommendAbstract> records = new ArrayList<RecommendAbstract>();
			for (int i = 0; i < items.length(); i++) {
				RecommendAbstract record = new RecommendAbstract();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 我的药历摘要列表
	 */
	public List<RecommendAbstract2> searchRecommendAbstract2(int rows, int page) throws Exception {
		// Same paging rules, sent to searchRecommendAbstract2 with no appTwo prefix.
		if (rows <= 0 || page < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("searchRecommendAbstract2", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<RecommendAbstract2> records = new ArrayList<RecommendAbstract2>();
			for (int i = 0; i < items.length(); i++) {
				RecommendAbstract2 record = new RecommendAbstract2();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * ******************************************************************************** * 类目接口：getRecommendDetail * 请求地址：app（appTwo）
	 * * 功能描述：查询药品推荐明细 * busiid 业务id *********************************************************************************
	 */
	public RecommendDetail getRecommendDetail(long busiid) throws Exception {
		// Rejects negative ids only. The id goes under the key busiid, and deserialize errors
		// propagate unwrapped.
		if (busiid < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", busiid);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwogetRecommendDetails", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		RecommendDetail recommendDetail = new RecommendDetail();
		recommendDetail.deserialize((JSONObject) result);
		return recommendDetail;
	}
	
	/**
	 * 查询我药历详细
	 */
	public RecommendDetail2 getRecommendDetail2(long busiId) throws Exception {
		// Same rule as getRecommendDetail, but the id goes under the key busiId.
		if (busiId < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiId", busiId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("getRecommendDetail2", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		RecommendDetail2  recommendDetail2 = new RecommendDetail2();
		recommendDetail2.deserialize((JSONObject) result);
		return recommendDetail2;
	}

	/*
	 * ******************************************************************************** * 类目接口：appTwodelRecommend * 请求地址：app（appTwo）
	 * * 功能描述：删除药品推荐记录 * ********************************************************************************
	 */
	public void delRecommend(String recommendId) throws Exception {
		// Only null is rejected. The id is sent under the key rcmdId.
		if (recommendId == null) {
			throw new IllegalArgumentException("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("rcmdId", recommendId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		this.httpRequest("appTwodelRecommend", param, NEW_ACTION_NAME);
	}

	// 按业务id获取配送信息
	public DeliveryInfo getDeliveryInfo(long chatId) throws Exception {
		// The chat id goes under the key busiid. Negative ids are rejected and 0 is accepted.
		if (chatId < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", chatId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwogetDeliveryInfo", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		DeliveryInfo deliveryInfo = new DeliveryInfo();
		deliveryInfo.deserialize((JSONObject) result);
		return deliveryInfo;
	}

	public List<DrugToBuy> getDrugToBuy(long chatId) throws Exception {
		// Same id rule and key as getDeliveryInfo. It returns every item the server lists, in
		// array order.
		if (chatId < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("busiid", chatId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwogetDrugToBuy", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<DrugToBuy> records = new ArrayList<DrugToBuy>();
			for (int i = 0; i < items.length(); i++) {
				DrugToBuy record = new DrugToBuy();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	public List<ServerAddress> getServerAddress() throws Exception {
		// Sent with no body unless a token is set.
		Object result = this.httpRequest("getServerAddress", null, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<ServerAddress> records = new ArrayList<ServerAddress>();
			for (int i = 0; i < items.length(); i++) {
				ServerAddress record = new ServerAddress();
				record.deserialize(items.getJSONObject(i));
				records.add(record);
			}
			return records;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 获取客户端的版本信息
	 */
	public ClientVersion getClientVersion(int type) throws Exception {
		// Runs through httpRequest, so the token and cookie go along, unlike
		// checkUpdateHttpRequest.
		if (type < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("type", type);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("getClientVersion", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		ClientVersion clientVersion = new ClientVersion();
		clientVersion.deserialize((JSONObject)result);
		return clientVersion;
	}

	// 按模块获取广告列表
	public List<Advertising> getHomeAdvertising(int module) throws Exception {
		// A negative module is rejected; 0 and positive values are sent.
		if (module < 0)
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("module", module);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwoGetADInfo", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray items = (JSONArray) result;
			ArrayList<Advertising> advertisings = new ArrayList<Advertising>();
			for (int i = 0; i < items.length(); i++) {
				Advertising advertising = new Advertising();
				advertising.deserialize(items.getJSONObject(i));
				advertisings.add(advertising);
			}
			return advertisings;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/*
	 * 默认查询医生列表
	 */
	public List<PharmacistAbstract> searchDoctorByDefault(int rows,int page) throws Exception {
		// rows of 0 is allowed here, and the error is a plain Exception rather than
		// IllegalArgumentException.
		if (rows < 0 || page < 0) {
			throw new Exception("参数错误");
		}
		
		JSONObject param = new JSONObject();
		try {
			param.put("rows", rows);
			param.put("page", page + 1);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		
		Object result = this.httpRequest("searchDoctorByDefault",param, NEW_ACTION_NAME); 
		
		// There is no type check before the cast. A non-array result fails the cast, and a missing
		// result fails on length; both happen inside the try and surface as EM_SYSTEM.
		try {
			JSONArray array = (JSONArray) result;
			ArrayList<PharmacistAbstract> items = new ArrayList<PharmacistAbstract>();
			for (int i = 0; i < array.length(); i++) {
				PharmacistAbstract item = new PharmacistAbstract();
				item.deserialize(array.getJSONObject(i));
				items.add(item);
			}
			return items;
		} 
		catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * 查询 医生信息列表
	 */
	public List<DoctorAbstract> searchDoctor(int type,int rows,int page) throws Exception {
		// Same checks as searchDoctorByDefault with a non-negative type added, and an explicit
		// array check on the result.
		if (rows < 0 || page < 0 || type < 0) {
			throw new Exception("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("type", type);
			param.put("rows", rows);
			param.put("page", page + 1);
			
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("searchDoctor",param,NEW_ACTION_NAME);
		if (!(result instanceof JSONArray)) {
			throw new Exception(EM_SYSTEM);
		}
		try {
			JSONArray array = (JSONArray) result;
			ArrayList<DoctorAbstract> doctors = new ArrayList<DoctorAbstract>();
			for (int i = 0; i < array.length(); i++) {
				DoctorAbstract doctorAbstract = new DoctorAbstract();
				doctorAbstract.deserialize(array.getJSONObject(i));
				doctors.add(doctorAbstract);
			}
			return doctors;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * 用户协议
	 */
	public String getUserAgreementUrl(){
		// Built directly on httpUrl with a fixed appService path, not through getHttpAbsoluteUrl.
		return this.httpUrl + "/appService/user-agreement.jsp";
	}

	/**
	 * 查询医生详情
	 */
	public DoctorDetail getDoctorDetail(String account) throws Exception {
		// An empty account is rejected before the request is made.
		if (TextUtils.isEmpty(account))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("account", account);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("getDoctorDetail", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		DoctorDetail detail = new DoctorDetail();
		detail.deserialize((JSONObject)result);
		return detail;
	}

	/*
	 * 查询医生评论列表
	 */
	public List<DoctorComment> searchDoctorComment(String account,long cmtId,int count) throws Exception {
		// cmtId and count must both be non-negative, so 0 is allowed for either.
		if (TextUtils.isEmpty(account) || cmtId < 0 || count < 0) {
			throw new Exception("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("account", account);
			param.put("cmtId", cmtId);
			param.put("count", count);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("searchDoctorComment", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray array = (JSONArray) result;
			ArrayList<DoctorComment> comments = new ArrayList<DoctorComment>();
			for (int i = 0; i < array.length(); i++) {
				DoctorComment comment = new DoctorComment();
				comment.deserialize(array.getJSONObject(i));
				comments.add(comment);
			}
			return comments; 
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * Same request shape as getDoctorDetail, sent to getDoctorCard. Deserialize errors are not
	 * wrapped.
	 */
	public DoctorCard getDoctorCard(String account) throws Exception {
		if (TextUtils.isEmpty(account))
			throw new IllegalArgumentException("参数错误");
		JSONObject param = new JSONObject();
		try {
			param.put("account", account);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("getDoctorCard", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		DoctorCard doctorCard = new DoctorCard();
		doctorCard.deserialize((JSONObject)result);
		return doctorCard;
	}

	public void saveUserPromotionInfo(String newPhone,String oldPhone) throws Exception {
		// Both phone numbers must be non-empty. The reply's result is ignored.
		if (TextUtils.isEmpty(newPhone) || TextUtils.isEmpty(oldPhone)) {
			throw new Exception("缺少参数");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("oldPhone", oldPhone);
			param.put("newPhone", newPhone);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		this.httpRequest("appTwoSaveUserPromotionInfo", param, NEW_ACTION_NAME);
		
	}

	/*
	 * 获取营销人
	 */
	public String getPromotion()throws Exception{
		Object result = this.httpRequest("appTwoGetPromotion", null, NEW_ACTION_NAME);
		// String concatenation turns a missing result into the text "null" rather than an empty
		// string.
		return result+"";
	}
	
	/*
	 * 获取购物篮药品价格
	 */
	public List<DrugPrices> getDrugToBuyPrice(String drugIds,long storeId)throws Exception{
		// drugIds travels as one string. storeId is not checked.
		if (TextUtils.isEmpty(drugIds)) {
			throw new Exception("缺少参数");
		}
		JSONObject param = new JSONObject();
		
		try {
			param.put("drugIds", drugIds);
			param.put("storeId", storeId);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		Object result = this.httpRequest("appTwoGetDrugPrice", param, NEW_ACTION_NAME);
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			JSONArray array = (JSONArray) result;
			ArrayList<DrugPrices> items = new ArrayList<DrugPrices>();
			for (int i = 0; i < array.length(); i++) {
				DrugPrices item = new DrugPrices();
				item.deserialize(array.getJSONObject(i));
				items.add(item);
			}
			return items; 
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/*
	 * 获取微信预购订单
	 */
	public WXPay getWXPreOrder(long outTradeNo,double totalFee)throws Exception{
		// Both the trade number and the fee must be positive.
		if (outTradeNo <= 0 || totalFee <= 0) {
			throw new Exception("参数错误");
		}
		
		JSONObject param = new JSONObject();
		
		try {
			param.put("outTradeNo", outTradeNo);
			param.put("totalFee", totalFee);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		
		Object re = this.httpRequest("prePay", param, WX_PAY);
		
		// The result is cast without a type check. A non-object result raises ClassCastException
		// as it is, not EM_SYSTEM.
		JSONObject result = (JSONObject) re;
		WXPay wxPay = new WXPay();
		wxPay.deserialize(result);
		return wxPay;
	 }
	
	/**
	 * 回调微信支付状态
	 */
	public void getWXPayStatus(String content)throws Exception{
		// The content string is sent as outTradeNo. The result is only logged, and no value is
		// returned.
		if (content == null || content.equals("")) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("outTradeNo", content);
		Object result = this.httpRequest("payCallBack", map, WX_PAY);
		Log.e("", result+"");
	}
	
	/**
	 * 咨询单详情
	 */
	public ConsultRecordDetail3 getConsultRecordDetail3(long sourceBusiId)throws Exception{
		// Only positive ids are accepted.
		if (sourceBusiId <= 0) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("busiId", sourceBusiId);
		Object result = this.httpRequest("getConsultRecordDetail3", map, NEW_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			ConsultRecordDetail3 consultRecordDetail3 = new ConsultRecordDetail3(); 
			consultRecordDetail3.deserialize((JSONObject)result);
			return consultRecordDetail3;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		
	}

	/**
	 * 上传测量结果
	 */
	public boolean submitMeasure(MeasureRecord2 measureRecord2)throws Exception{
		// No argument checks are made, and os is always sent as 1. The reply must be a JSON
		// boolean: a missing result fails on unboxing and any other type fails the cast.
		JSONObject map = new JSONObject();
		map.put("measureTimeString", measureRecord2.getTime());
		map.put("hbp", measureRecord2.getBpHigh());
		map.put("lbp", measureRecord2.getBpLow());
		map.put("pr", measureRecord2.getHr());
		map.put("os", 1);
		map.put("measureAge", measureRecord2.getMeasureAge());
		map.put("unitType", measureRecord2.getBdad());
		map.put("ecgDataWwz", measureRecord2.getRawData());
		map.put("longitude", measureRecord2.getLongitude());
		map.put("latitude", measureRecord2.getLatitude());
		map.put("addr", measureRecord2.getAddress());
		Object result = this.httpRequest("submitMeasure", map, ROOTI_ACTION_NAME);
		return (Boolean)result;
	}
	
	/**
	 * 近期测量记录
	 */
	public List<MeasureRecord> searchRecentMeasureRecord()throws Exception{
		Object result= this.httpRequest("searchRecentMeasureRecord", null, ROOTI_ACTION_NAME);
		
		List<MeasureRecord> measureRecord = new ArrayList<MeasureRecord>();
		
		// Entries that are not objects reach deserialize as null, because optJSONObject returns
		// null for them.
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		JSONArray jsonArray = (JSONArray)result;	
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				MeasureRecord record  = new MeasureRecord();
				record.deserialize(jsonArray.optJSONObject(i));
				measureRecord.add(record);
			}
		}	
		return measureRecord;
	}
	
	/**
	 * 历史测量记录
	 */
	public List<MeasureRecord> searchHistoryMeasureRecord(String date)throws Exception{
		// The date string is sent as measureTime, with no format check.
		if (TextUtils.isEmpty(date)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("measureTime", date);
		Object result= this.httpRequest("searchHistoryMeasureRecord", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			
			List<MeasureRecord> measureRecord = new ArrayList<MeasureRecord>();
			JSONArray jsonArray = (JSONArray)result;	
			for (int i = 0; i < jsonArray.length(); i++) {
				MeasureRecord record  = new MeasureRecord();
				record.deserialize(jsonArray.optJSONObject(i));
				measureRecord.add(record);
			}
			return measureRecord;
		
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 测量记录ECG
	 */
	public String getMeasureECG(long measureId)throws Exception{
		// Only positive ids are accepted. The result is returned through toString, so it must be
		// present.
		if (measureId <= 0) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("measureId", measureId);
		Object result = this.httpRequest("getMeasureECG", map, ROOTI_ACTION_NAME);
		return result.toString();
	} 
	
	/**
	 * 测量记录Detail
	 */
	public  MeasureRecordDetail getMeasureDetail(long measureId)throws Exception{
		// Same id rule as getMeasureECG. A non-object result raises EM_SYSTEM.
		if (measureId <= 0) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("measureId", measureId);
		Object result = this.httpRequest("getMeasureDetail", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		
		MeasureRecordDetail measureRecordDetail = new MeasureRecordDetail();
		measureRecordDetail.deserialize((JSONObject)result);
		return measureRecordDetail;
	}
	
	/**
	 * 完善个人信息
	 */
	public String submitUserInfo(int type,String value)throws Exception{
		// Only a negative type or a null value is rejected. A missing result comes back as "".
		if (type < 0 || value == null) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("type", type);
	    map.put("value", value);
	    Object result = this.httpRequest("submitUserInfo", map, NEW_ACTION_NAME);
	    return (result == null) ? "":result.toString();
	}
	
	/**
	 * 查看个人信息
	 */
	public UserInfo2 getUserInfo2()throws Exception{
		// A non-object result and deserialize failures both surface as EM_SYSTEM.
		Object result = this.httpRequest("getUserInfo2", null, NEW_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			JSONObject json = (JSONObject)result;	
			UserInfo2 info = new UserInfo2();
			info.deserialize(json);
			return info;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 分页获取健康动态
	 */
	public List<HealthDynamic> searchHealthDynamic(long trackId,int count)throws Exception{
		// trackId and count must be non-negative. Non-object entries reach deserialize as null.
		if (trackId < 0 || count < 0) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("trackId", trackId);
	    map.put("count", count);
	    
	    Object result = this.httpRequest("searchHealthDynamic", map, ROOTI_ACTION_NAME);
	    
	    if (!(result instanceof JSONArray)) {
			throw new Exception(EM_SYSTEM);
		}
	    try {
	    	JSONArray jsonArray = (JSONArray)result;
	    	List<HealthDynamic> healthDynamic = new ArrayList<HealthDynamic>();
	    	for (int i = 0; i < jsonArray.length(); i++) {
	    		HealthDynamic  dynamic = new HealthDynamic();
	    		dynamic.deserialize(jsonArray.optJSONObject(i));
	    		healthDynamic.add(dynamic);
			}
	    	return healthDynamic;
	    	
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}
	
	/**
	 * 查看使用者好友信息
	 */
	public UserInfo2 getAssignUserInfo(String account)throws Exception{
		// The account must be exactly 11 characters long. The result is cast to JSONObject without
		// a check.
		if (account.length() != 11) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("account", account);
		Object result = this.httpRequest("getAssignUserInfo", map, ROOTI_ACTION_NAME);
		UserInfo2 userInfo2 = new UserInfo2();
		userInfo2.deserialize((JSONObject)result);
		return userInfo2;
	}
	
	/**
	 * 添加好友
	 */
	public void addFriend(String account)throws Exception{
		// Same 11-character rule as getAssignUserInfo. The reply's result is ignored.
		if (account.length() != 11) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("account", account);
		this.httpRequest("addFriend", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 好友测量记录列表
	 */
	public List<MeasureRecord> searchFriendHistoryMeasureRecord(String date,String account)throws Exception{
		// Only the date is checked. A null account removes that key from the body.
		if (TextUtils.isEmpty(date)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("date", date);
		map.put("account", account);
		
		Object result = this.httpRequest("searchFriendHistoryMeasureRecord", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		JSONArray jsonArray = (JSONArray)result;	
		List<MeasureRecord> measureRecord = new ArrayList<MeasureRecord>();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				MeasureRecord record  = new MeasureRecord();
				record.deserialize(jsonArray.optJSONObject(i));
				measureRecord.add(record);
			}
		}	
		return measureRecord;
	}
	
	/**
	 * 亲情号码列表
	 */
	public KinshipInfo getKinshipInfo()throws Exception{
		// A non-object result raises EM_SYSTEM.
		Object result = this.httpRequest("getKinshipInfo", null, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		KinshipInfo kinshipInfo = new KinshipInfo();
		kinshipInfo.deserialize((JSONObject)result);
		return kinshipInfo;
	}
	
	/**
	 * 保存亲情号码
	 */
	public void saveKinshipInfo(KinshipInfo kinshipInfo)throws Exception{
		// serialize fills the body, and httpRequest adds the token to it.
		if (kinshipInfo == null) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		kinshipInfo.serialize(map);
		this.httpRequest("saveKinshipInfo", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 增加通话统计
	 */
	public void addConsultLog(String busiId,int userBusiDuration,int userRecordSend,
			int userVideoSend,int userRecordRecv,int useVideoRecv)throws Exception{
		// The last parameter, useVideoRecv, is sent under the key userVideoRecv.
		if (TextUtils.isEmpty(busiId)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("busiId", busiId);
		map.put("userBusiDuration", userBusiDuration);
		map.put("userRecordSend", userRecordSend);
		map.put("userVideoSend", userVideoSend);
		map.put("userRecordRecv", userRecordRecv);
		map.put("userVideoRecv", useVideoRecv);
		this.httpRequest("addConsultLog", map, NEW_ACTION_NAME);
	}

	/**
	 * 好友列表
	 */
	public List<UserInfo2> getFriendsList()throws Exception{
		Object result = this.httpRequest("getFriend", null, ROOTI_ACTION_NAME);
		// There is no type check here. A missing result leaves array null, and an empty list is
		// returned; a non-array result raises ClassCastException.
		JSONArray array = (JSONArray)result;	
		List<UserInfo2> userInfo2 = new ArrayList<UserInfo2>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				UserInfo2 userInfo22 = new UserInfo2();
				userInfo22.deserialize(array.optJSONObject(i));
				userInfo2.add(userInfo22);
			}
		}	
		return userInfo2;
	}
	
	/**
	 * 删除好友
	 */
	public void delFriend(String phoneNumber)throws Exception{
		// A null or non-11-character number is rejected before the request.
		if (phoneNumber == null || phoneNumber.length() != 11) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("account", phoneNumber);
		this.httpRequest("delFriend", map, ROOTI_ACTION_NAME);
	}
	
	/**
	 * 添加就诊摘要
	 */
	public long addCase(String trtmtTime,String hospital,String dept,String doctorName)throws Exception{
		JSONObject map = new JSONObject();
		map.put("trtmtTime", trtmtTime);
		map.put("hospital", hospital);
		map.put("dept",dept);
		map.put("doctorName", doctorName);
		
		Object result = this.httpRequest("addCase", map, ROOTI_ACTION_NAME);
		
		try {
			// Goes through text to parse the id. For example, a result of 57 becomes "57" and then
			// 57L. A missing result becomes "null", fails to parse, and raises EM_SYSTEM.
			return Long.parseLong(result+"");
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM);
		}
	}

	/**
	 * 更新就诊摘要
	 */
	public void updataCaseAbstract(long trtmtId,String trtmtTime,String hospital,String dept,String doctorName)throws Exception{
		// No fields are checked, and null values drop their keys from the body.
		JSONObject map = new JSONObject();
		map.put("trtmtTime", trtmtTime);
		map.put("hospital", hospital);
		map.put("dept",dept);
		map.put("doctorName", doctorName);
		map.put("trtmtId", trtmtId);
		
		this.httpRequest("updataCaseAbstract", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 就诊记录详细
	 */
	public CaseDetail getCaseDetail(long caseId)throws Exception{
		// Only positive ids are accepted. The result is cast to JSONObject without a check.
		if (caseId <= 0) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("trtmtId", caseId);
		Object result = this.httpRequest("getCaseDetail", map, ROOTI_ACTION_NAME);
		CaseDetail caseDetail = new CaseDetail();
		caseDetail.deserialize((JSONObject)result);
		return caseDetail;
	}

	/**
	 * 添加症状描述
	 */
	public void updataCaseDescribe(long caseId,String symptom)throws Exception{
		// No checks are made; the case id is sent as trtmtId.
		JSONObject map = new JSONObject();
		map.put("trtmtId", caseId);
		map.put("symptom", symptom);
		this.httpRequest("updataCaseDescribe", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 添加诊断结果
	 */
	public void updataCaseDiagnose(long caseId,String diagnose,String doctorAdvice)throws Exception{
		// No checks are made; null texts drop their keys.
		JSONObject map = new JSONObject();
		map.put("trtmtId", caseId);
		map.put("diagnose", diagnose);
		map.put("doctorAdvice", doctorAdvice);
		this.httpRequest("updataCaseDiagnose", map, ROOTI_ACTION_NAME);
	}
	
	/**
	 * 修改好友备注
	 */
	public void updataFriendRemark(String account,String remark)throws Exception{
		// The call is rejected only when both values are null, so either one alone may be null.
		if (remark == null && account == null) {
			throw new IllegalArgumentException("参数错误");
		}
		JSONObject param = new JSONObject();
		try {
			param.put("remark", remark);
			param.put("account", account);
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		this.httpRequest("updataFriendRemark", param, ROOTI_ACTION_NAME);
	}

	/**
	 * 查看我的医生，没有时返回null
	 */
	public DoctorCard getMyDoctor()throws Exception{
		Object result = this.httpRequest("getMyDoctor", null, ROOTI_ACTION_NAME);
		// An absent result means there is no doctor. An explicit JSON null arrives as
		// JSONObject.NULL, fails the check below, and raises EM_SYSTEM.
		if (result == null) {
			return null;
		}
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		
		DoctorCard doctorCard = new DoctorCard();
		doctorCard.deserialize((JSONObject)result);
		return doctorCard;
		
	}
	
	/**
	 * 购买设备说明界面
	 */
	public String getBuyDevice(){
		// Built on httpUrl with a fixed appService path.
		return this.httpUrl + "/appService/jdzc.jsp";
	}

	/**
	 * 就诊摘要添加图片
	 */
	public CaseImage addCaseImage(long caseId,String picId)throws Exception{
		// Only case id 0 or an empty picId is rejected. The picId is sent under the key url, and
		// the result is cast without a check.
		if (caseId == 0 || TextUtils.isEmpty(picId)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("trtmtId", caseId);
		map.put("url", picId);
		Object result = this.httpRequest("addCaseImage", map, ROOTI_ACTION_NAME);
		CaseImage caseImage = new CaseImage();
		caseImage.deserialize((JSONObject)result);
		return caseImage;
	}
	
	/**
	 * 就诊摘要删除图片
	 */
	public void delCaseImage(long caseId,String id)throws Exception{
		// Same rule as addCaseImage. The image id goes under the key id.
		if (caseId == 0 || TextUtils.isEmpty(id)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("trtmtId", caseId);
		map.put("id", id);
		this.httpRequest("delCaseImage", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 摘要服务列表
	 */
	public List<PrivateDoctorOrderAbstract> getPrivateDoctorOrderAbstract()throws Exception{
		// Non-object entries reach deserialize as null. Any failure is reported as EM_SYSTEM.
		Object result = this.httpRequest("getPrivateDoctorOrderAbstract", null, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			List<PrivateDoctorOrderAbstract> doctorOrderAbstracts = new ArrayList<PrivateDoctorOrderAbstract>();
			JSONArray array = (JSONArray)result;	
			for (int i = 0; i < array.length(); i++) {
				PrivateDoctorOrderAbstract orderAbstract = new PrivateDoctorOrderAbstract();
				orderAbstract.deserialize(array.optJSONObject(i));
				doctorOrderAbstracts.add(orderAbstract);
			}
			return doctorOrderAbstracts;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}

	}

	/**
	 * 私人医生摘要列表
	 */
	public List<DoctorAbstract> getPrivateDoctorAbstract()throws Exception{
		// Same flow as getPrivateDoctorOrderAbstract, producing DoctorAbstract items.
		Object result = this.httpRequest("getPrivateDoctorAbstract", null, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			List<DoctorAbstract> privateDoctorAbstracts = new ArrayList<DoctorAbstract>();
			JSONArray array = (JSONArray)result;	
			for (int i = 0; i < array.length(); i++) {
				DoctorAbstract doctorAbstract = new DoctorAbstract();
				doctorAbstract.deserialize(array.optJSONObject(i));
				privateDoctorAbstracts.add(doctorAbstract);
			}
			return privateDoctorAbstracts;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * 套餐列表
	 */
	public List<PrivateDoctorPlan> getPrivateDoctorPlan(int chronicType)throws Exception{
		// chronicType is sent under the key type, and negative values are rejected.
		if (chronicType < 0) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("type", chronicType);
		Object result = this.httpRequest("getPrivateDoctorPlan", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONArray))
			throw new Exception(EM_SYSTEM);
		try {
			List<PrivateDoctorPlan> privateDoctorPlans = new ArrayList<PrivateDoctorPlan>();
			JSONArray array = (JSONArray)result;	
			for (int i = 0; i < array.length(); i++) {
				PrivateDoctorPlan doctorPlan2 = new PrivateDoctorPlan();
				doctorPlan2.deserialize(array.optJSONObject(i));
				privateDoctorPlans.add(doctorPlan2);
			}
			return privateDoctorPlans;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * 添加私人医生
	 */
	public AddOrderResult addPrivateDoctorOrder(String doctorAccount,String contractCode)throws Exception{
		// The doctor account goes under the key account, and both values must be non-empty.
		if (TextUtils.isEmpty(doctorAccount) || TextUtils.isEmpty(contractCode)) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("account", doctorAccount);
		map.put("contractCode", contractCode);
		Object result = this.httpRequest("addPrivateDoctorOrder", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			AddOrderResult orderResult = new AddOrderResult();
			orderResult.deserialize((JSONObject)result);
			return orderResult;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
	}

	/**
	 * 套餐详细
	 */
	public PrivateDoctorOrderDetail getPrivateDoctorOrderDetail(long signId)throws Exception{
		// A signId of 0 is accepted; only negative values are rejected.
		if (signId < 0) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("signId", signId);
		Object result = this.httpRequest("getPrivateDoctorOrderDetail", map, ROOTI_ACTION_NAME);
		
		if (!(result instanceof JSONObject))
			throw new Exception(EM_SYSTEM);
		try {
			PrivateDoctorOrderDetail orderDetail = new PrivateDoctorOrderDetail();
			orderDetail.deserialize((JSONObject)result);
			return orderDetail;
		} catch (Exception e) {
			throw new Exception(EM_SYSTEM, e);
		}
		
	}

	/**
	 * 增加私人医生免费组
	 */
	public void addPrivateDoctorFreeOrder(String doctorAccount,String ucode)throws Exception{
		// Both values must be non-empty. The reply's result is ignored.
		if (TextUtils.isEmpty(doctorAccount) || TextUtils.isEmpty(ucode)) {
			throw new Exception("参数错误");
		}
		JSONObject map = new JSONObject();
		map.put("account", doctorAccount);
		map.put("ucode", ucode);
		
		this.httpRequest("addPrivateDoctorFreeOrder", map, ROOTI_ACTION_NAME);
	}

	/**
	 * 换私人医生
	 * @param doctorAccount 医生账号
	 * @param signedId 套餐Id
	 * @param reason 换医原因
	 */
	public void replacePrivateDoctorOrder(String doctorAccount,long signedId,String reason)throws Exception{
		// A signedId of 0 passes the check. The reason is sent under the key breakoffReason.
		if (TextUtils.isEmpty(doctorAccount) || signedId < 0 || TextUtils.isEmpty(reason)) {
			throw new Exception("参数错误");
		}
		
		JSONObject map = new JSONObject();
		map.put("account", doctorAccount);
		map.put("signId", signedId);
		map.put("breakoffReason", reason);
		
		this.httpRequest("replacePrivateDoctorOrder", map, ROOTI_ACTION_NAME);
	}
	
}
