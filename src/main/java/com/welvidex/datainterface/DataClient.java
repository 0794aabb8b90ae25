/*
 * Client base for a data service reached at ip:port: it builds absolute URLs from relative paths
 * and sends POST requests, returning the reply body as a UTF-8 string. postRequest builds the URL
 * with createUrl, loads an SSL context from the app's assets, writes the body, checks the status
 * and reads the reply. The cookie field is state shared between calls: a successful response
 * carrying Set-Cookie replaces it, and every later postRequest sends it back.
 */
package com.welvidex.datainterface;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class DataClient {

	private static final String TAG = "DataClient";

	private final String ip;
	private final int port;
	private final String context;
	/**
	 * Null until a successful postRequest sees a non-empty Set-Cookie; sent as the Cookie header
	 * whenever non-empty.
	 */
	private String cookie;
	private Context mContext;
	private static final String KEY_STORE_TYPE_BKS = "bks";
	private static final String KEY_STORE_PASSWORD = "password";

	private static final String KEY_STORE_TRUST_PATH = "client.bks";

	protected static final String ERROR_PACKAGE_DATA = "组装数据失败";
	protected static final String ERROR_PARSE_DATA = "解析数据失败";
	protected static final String ERROR_ARGUMENT = "参数错误";
	protected static final String ERROR_NO_DATA = "数据不存在";
	private int addressType = -1;

	public DataClient(String ip, int port, String context, Context con, int addressType) {
		this.ip = ip;
		this.addressType = addressType;
		this.port = port;
		mContext = con;

		this.context = context;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	private String createHostUrl() {
		if (TextUtils.isEmpty(ip) || port <= 0 || port >= 65535) {
			throw new IllegalArgumentException("数据服务地址错误");
		}

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("http://").append(ip).append(":").append(port);

		return stringBuilder.toString();
	}

	private String createContextUrl() {
		if (TextUtils.isEmpty(ip) || port <= 0 || port >= 65535) {
			throw new IllegalArgumentException("数据服务地址错误");
		}

		StringBuilder stringBuilder = new StringBuilder();

		if (addressType == 0) {
			stringBuilder.append("http://").append(ip).append(":").append(port);
		} else {
			stringBuilder.append("http://").append(ip).append(":").append(port);
		}

		if (!TextUtils.isEmpty(context)) {
			stringBuilder.append("/").append(context);
		}

		return stringBuilder.toString();
	}

	public String getContextAbsoluteUrl(String path) {
		if (TextUtils.isEmpty(path)) {
			path = createContextUrl();
		} else if (!path.trim().startsWith("http://") && !path.trim().startsWith("https://")) {
			if (path.codePointAt(0) == '/') {
				path = createContextUrl() + path;
			} else {
				path = createContextUrl() + "/" + path;
			}
		}

		return path;
	}

	public String getHostAbsoluteUrl(String path) {
		if (TextUtils.isEmpty(path)) {
			path = createHostUrl();
		} else if (!path.trim().startsWith("http://") && !path.trim().startsWith("https://")) {
			if (path.codePointAt(0) == '/') {
				path = createHostUrl() + path;
			} else {
				path = createHostUrl() + "/" + path;
			}
		}

		return path;
	}

	public String getHttpAbsoluteUrl(String path) {
		return getHostAbsoluteUrl(path);
	}

	public String getImageHttpAbsoluteUrl(String path, int type) {
		String ret = getHostAbsoluteUrl(path);
		if (ret.indexOf('?') < 0) {
			ret = ret + "?type=" + type;
		} else {
			ret = ret + "&type=" + type;
		}
		return ret;
	}

	/**
	 * Unlike getContextAbsoluteUrl, the path is always joined with "/" and never checked for a
	 * scheme, so it must be relative and without a leading slash to get a single separator.
	 */
	private URL createUrl(String path) throws Exception {
		String contextUrl = createContextUrl();

		if (!TextUtils.isEmpty(path)) {
			contextUrl += ("/" + path);
		}

		URL url = null;
		try {
			url = new URL(contextUrl);
		} catch (Exception e) {
			throw new Exception("解析数据服务地址错误", e);
		}

		return url;
	}

	/**
	 * An empty or null body writes nothing, so the request goes out with no payload.
	 */
	private void writeString(HttpURLConnection conn, String str) throws IOException {
		if (!TextUtils.isEmpty(str)) {
			OutputStream outputStream = conn.getOutputStream();
			outputStream.write(str.getBytes("UTF-8"));
			outputStream.close();
		}
	}

	private String readString(HttpURLConnection conn) throws IOException {
		InputStream inputStream = conn.getInputStream();
		byte[] buf = new byte[1024];
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int len;
		// The whole reply is collected before decoding, so a multi-byte UTF-8 character split
		// across two 1024-byte reads still decodes correctly.
		while ((len = inputStream.read(buf)) > 0) {
			byteArrayOutputStream.write(buf, 0, len);
		}

		inputStream.close();
		return byteArrayOutputStream.toString("UTF-8");
	}

	/**
	 * Loads the asset client.bks with the platform's default keystore type and uses that one
	 * keystore both as trusted certificates and as the client key. Any failure is logged and
	 * yields null, and postRequest then keeps the connection's default socket factory.
	 */
	private static SSLContext getSSLContext(Context context) {
		SSLContext instance = null;
		try {
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			InputStream keyStoreInput = context.getResources().getAssets()
					.open(KEY_STORE_TRUST_PATH);
			try {
				keyStore.load(keyStoreInput, KEY_STORE_PASSWORD.toCharArray());
			} finally {
				keyStoreInput.close();
			}
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(tmfAlgorithm);
			tmf.init(keyStore);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			kmf.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
			instance = SSLContext.getInstance("TLS");
			instance.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		} catch (Exception e) {
			Log.e("tag", e.getMessage(), e);
			instance = null;
		}
		return instance;
	}

	protected String postRequest(String path, String requestBody)
			throws Exception {
		HttpURLConnection conn = null;
		URL url = createUrl(path);
		SSLContext sslContext = getSSLContext(mContext);
		int responseCode;
		String responseBody;
		try {
			conn = (HttpURLConnection) url.openConnection();
			if (sslContext != null && conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			}
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/html");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Charsert", "UTF-8");
			if (!TextUtils.isEmpty(cookie)) {
				conn.addRequestProperty("Cookie", cookie);
			}
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Order is connect, write the body, then read the status and the reply; getInputStream
			// throws for error statuses, so those surface as the wrapped "连接服务失败" exception
			// instead of reaching the status check.
			conn.connect();
			// 请求参数
			writeString(conn, requestBody);
			// 返回状态
			responseCode = conn.getResponseCode();
			// 获取返回的数据
			responseBody = readString(conn);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("连接服务失败", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Statuses 200 through 300 inclusive pass: 204 passes, 301 throws with the code in the
		// message.
		if (responseCode < 200 || responseCode > 300) {
			throw new Exception("访问数据服务失败:" + responseCode);
		}
		// 存放cookie
		String c = conn.getHeaderField("Set-Cookie");
		// A reply without Set-Cookie keeps the previous cookie rather than clearing it.
		if (!TextUtils.isEmpty(c)) {
			cookie = c;
		}
		return responseBody;
	}

	protected static String getDeviceType() {
		return Build.HARDWARE + " " + Build.MODEL;
	}

	protected static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
