/* Stand-in for the Cordova 3.x Android API (not served by any registry): a WebView that loads the page and holds the plug-ins.
 * The plug-ins are the PluginEntry list given to init or, when none is given, the
 * <feature name="..."><param name="android-package" value="..."/></feature> entries of res/xml/config.xml.
 * A page calls a plug-in through the script object "cordovaNative": cordovaNative.exec(service, action, argsJson, callbackId);
 * results come back as cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback).
 * No browser engine runs here, so an http(s) page is fetched as the engine would: the client hears
 * onPageStarted, then onPageFinished with the page's <title> as getTitle(), or onReceivedError when the
 * page cannot be reached; the page's scripts do not run. */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps a service-to-class map filled by init, from the given entries or else from config.xml, and
 * exposes a ScriptBridge whose calls are posted to the main thread and run through exec. exec
 * makes each plug-in on its first call through getPlugin, keeps it until handleDestroy, and sends
 * every result back by loading a javascript: URL, always with keepCallback false. An http(s) load
 * starts a background fetch whose outcome is posted to the main thread and dropped once another
 * page has been loaded.
 */
public class CordovaWebView extends WebView {

    private static final String TAG = "CordovaWebView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> pluginClasses = new LinkedHashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private CordovaInterface cordova;
    private Whitelist internalWhitelist;
    private Whitelist externalWhitelist;
    private CordovaPreferences preferences;
    private WebViewClient client;
    private String pageUrl;
    private String pageTitle;

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(CordovaInterface cordova, IceCreamCordovaWebViewClient webViewClient,
        CordovaChromeClient webChromeClient, List<PluginEntry> pluginEntries,
        Whitelist internalWhitelist, Whitelist externalWhitelist, CordovaPreferences preferences) {
        this.cordova = cordova;
        this.internalWhitelist = internalWhitelist;
        this.externalWhitelist = externalWhitelist;
        this.preferences = preferences;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(webViewClient);
        client = webViewClient;
        setWebChromeClient(webChromeClient);
        pluginClasses.clear();
        for (PluginEntry entry : pluginEntries != null ? pluginEntries : readConfigEntries()) {
            pluginClasses.put(entry.service, entry.pluginClass);
        }
        addJavascriptInterface(new ScriptBridge(), "cordovaNative");
    }

    public CordovaChromeClient makeWebChromeClient(CordovaInterface cordova) {
        return new CordovaChromeClient(cordova, this);
    }

    public void loadUrlIntoView(String url) {
        loadUrl(url);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("http://") || url.startsWith("https://")) {
            pageUrl = url;
            pageTitle = null;
            fetch(url);
        }
    }

    @Override
    public void reload() {
        super.reload();
        if (pageUrl != null) {
            fetch(pageUrl);
        }
    }

    @Override
    public String getUrl() {
        return pageUrl != null ? pageUrl : super.getUrl();
    }

    @Override
    public String getTitle() {
        return pageTitle != null ? pageTitle : pageUrl;
    }

    private void fetch(final String url) {
        if (client != null) {
            client.onPageStarted(this, url, null);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        page.write(buf, 0, n);
                    }
                    Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                        .matcher(page.toString("UTF-8"));
                    title = m.find() ? m.group(1).trim() : null;
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final String pageTitleFound = title;
                final String errorFound = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(pageUrl) || client == null) {
                            return;
                        }
                        pageTitle = pageTitleFound;
                        if (errorFound != null) {
                            client.onReceivedError(CordovaWebView.this, WebViewClient.ERROR_CONNECT, errorFound, url);
                        }
                        client.onPageFinished(CordovaWebView.this, url);
                    }
                });
            }
        }).start();
    }

    /** Runs one plug-in call on the calling thread; the returned context holds the call's last result. */
    public CallbackContext exec(String service, String action, String rawArgs, String callbackId) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND));
            return callbackContext;
        }
        try {
            if (!plugin.execute(action, rawArgs == null ? "[]" : rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(
                new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
        return callbackContext;
    }

    public void handleDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
    }

    void sendPluginResult(PluginResult result, String callbackId) {
        final String script = "javascript:window.cordova&&cordova.callbackFromNative("
            + JSONObject.quote(callbackId) + ","
            + (result.getStatus() == PluginResult.Status.OK) + ","
            + result.getStatus().ordinal() + ",["
            + result.getMessage() + "],false);";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }

    boolean isInternal(String url) {
        return internalWhitelist != null && internalWhitelist.isUrlWhiteListed(url);
    }

    boolean isExternal(String url) {
        return externalWhitelist != null && externalWhitelist.isUrlWhiteListed(url);
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = pluginClasses.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot make plug-in " + className, e);
                return null;
            }
            plugin.initialize(cordova, this);
            plugins.put(service, plugin);
        }
        return plugin;
    }

    private List<PluginEntry> readConfigEntries() {
        List<PluginEntry> entries = new ArrayList<PluginEntry>();
        Context context = getContext();
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.w(TAG, "no res/xml/config.xml: no plug-ins");
            return entries;
        }
        XmlResourceParser parser = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(parser.getName())) {
                    service = parser.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(parser.getName())
                    && service != null && "android-package".equals(parser.getAttributeValue(null, "name"))) {
                    entries.add(new PluginEntry(service, parser.getAttributeValue(null, "value")));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(parser.getName())) {
                    service = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            parser.close();
        }
        return entries;
    }

    /** The object a page's script calls; each call runs on the main thread. */
    private class ScriptBridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String rawArgs,
            final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CordovaWebView.this.exec(service, action, rawArgs, callbackId);
                }
            });
        }
    }
}
