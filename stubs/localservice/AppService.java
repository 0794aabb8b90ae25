/*
 * Stand-in for the app's HTTP service, which cannot be had here: a small working replacement on
 * this machine's loopback. It answers "/<context>/<action>!<method>.action" with a JSON body in and
 * {"resultCode":…,"result":…} out, as DataClient and GopharClient read it, keeps its data in memory
 * and is seeded from stubs/service-data.json. Each method with its rules lives in a class of this
 * package that registers itself here (see AccountMethods).
 */
package localservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import org.json.JSONObject;

public class AppService {
    public static final int SUCC = 0;
    public static final int NO_LOGIN = -7;
    public static final int NO_AUTH = -22;
    public static final int NO_PARAM = -3;
    public static final int IS_NULL = -8;

    private static final Pattern PATH = Pattern.compile("^/(appService|msgPush)/\\w+!(\\w+)\\.action$");
    private static final Pattern PAGE = Pattern.compile("^/(?:appService/)?([\\w/-]+\\.(jsp|html))$");
    private static final Pattern IMAGE = Pattern.compile("^/(?:appService/)?images/([\\w-]+)\\.png$");

    /** One service method: reads the request and answers the "result" member. */
    public interface Method {
        Object call(Request request) throws Exception;
    }

    /** A page about a record, built from the parameters of its address; null when there is no such record. */
    public interface Page {
        String html(Map<String, String> query) throws Exception;
    }

    /** A refusal with the service's result code. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code) {
            super("resultCode " + code);
            this.code = code;
        }
    }

    /** A logged-in session: a device login has no phone number, a user login has one. */
    public static class Session {
        public final String imei;
        public final String phoneNum;

        Session(String imei, String phoneNum) {
            this.imei = imei;
            this.phoneNum = phoneNum;
        }
    }

    public class Request {
        public final JSONObject body;
        public final Session session;
        public final String token;
        /** The host name this request reached the service at, for the addresses and URLs it answers. */
        public final String host;

        Request(JSONObject body, String token, Session session, String host) {
            this.body = body;
            this.token = token;
            this.session = session;
            this.host = host;
        }

        public String need(String key) throws Refusal {
            String value = body.optString(key, "");
            if (value.isEmpty()) {
                throw new Refusal(NO_PARAM);
            }
            return value;
        }

        /** The user of a session that logged in with an account; a device session has none. */
        public JSONObject user() throws Refusal {
            if (session == null) {
                throw new Refusal(NO_LOGIN);
            }
            JSONObject user = session.phoneNum == null ? null : data.optJSONObject("users").optJSONObject(session.phoneNum);
            if (user == null) {
                throw new Refusal(NO_AUTH);
            }
            return user;
        }

        public String baseUrl() {
            return "http://" + host + ":" + getPort();
        }
    }

    final JSONObject data;
    /** The last SMS check code each phone number received, as its owner would read it. */
    final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    /** Files served as they are at their path (e.g. a client package to download). */
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    /** The FastDFS storage the app uploads to: server address type 6 and the file URLs. */
    FileStorage storage;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final Map<String, Page> pages = new HashMap<String, Page>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final HttpServer server;

    public AppService(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        new AccountMethods(this);
        new PharmacyMethods(this);
        new TabMethods(this);
        new MeasureMethods(this);
        new MyCenterMethods(this);
        new MessageMethods(this);
        new HealthArchiveMethods(this);
        new PrivateDoctorMethods(this);
        new ConsultMethods(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
    }

    public AppService start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Opens an unpaid WeChat trade for an order (kept in the data under "wxTrades" until WeChat's
     * payment server reports it paid) and answers the pre-order the app hands to WeChat.
     */
    synchronized JSONObject wxTrade(int orderType, long orderId, Object fee) throws Exception {
        String tradeNo = "WX" + orderType + "-" + orderId + "-" + System.currentTimeMillis();
        JSONObject trade = new JSONObject();
        trade.put("orderType", orderType);
        trade.put("orderId", orderId);
        trade.put("totalFee", fee);
        trade.put("paid", false);
        data.getJSONObject("wxTrades").put(tradeNo, trade);
        JSONObject pay = new JSONObject();
        pay.put("appId", "YOUR_WX_APP_ID");
        pay.put("partnerId", "1000000001");
        pay.put("prepayId", "wx" + Long.toHexString(UUID.randomUUID().getMostSignificantBits()));
        pay.put("packageValue", "Sign=WXPay");
        pay.put("noncestr", Long.toHexString(System.nanoTime()));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("sign", Integer.toHexString((tradeNo + pay.getString("prepayId")).hashCode()).toUpperCase());
        pay.put("outTradeNo", tradeNo);
        return pay;
    }

    /** The entry of the list whose key holds the id; IS_NULL when there is none. */
    static JSONObject entry(JSONArray list, String key, long id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optLong(key) == id) {
                return list.getJSONObject(i);
            }
        }
        throw new Refusal(IS_NULL);
    }

    /** Removes the entry of the list whose key holds the id; IS_NULL when there is none. */
    static Object removeEntry(JSONArray list, String key, long id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optLong(key) == id) {
                list.remove(i);
                return null;
            }
        }
        throw new Refusal(IS_NULL);
    }

    /** A user's own list under a top-level key of the data, made when the user has none yet. */
    synchronized JSONArray userList(String key, JSONObject user) throws Exception {
        if (!data.has(key)) {
            data.put(key, new JSONObject());
        }
        JSONObject byUser = data.getJSONObject(key);
        String phone = user.getString("phoneNum");
        if (!byUser.has(phone)) {
            byUser.put(phone, new JSONArray());
        }
        return byUser.getJSONArray(phone);
    }

    public AppService attach(FileStorage storage) {
        this.storage = storage;
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Adds a method. A name that two parts of the service answer (prePay and payCallBack, for drug
     * orders and for doctor contracts) goes to the part registered first, then to the later one
     * when the first knows no such record (IS_NULL).
     */
    public void register(String name, final Method method) {
        final Method earlier = methods.get(name);
        methods.put(name, earlier == null ? method : r -> {
            try {
                return earlier.call(r);
            } catch (Refusal refusal) {
                if (refusal.code != IS_NULL) {
                    throw refusal;
                }
            }
            return method.call(r);
        });
    }

    /** What another part of the service answers to the same request under its method's name. */
    Object call(String name, Request request) throws Exception {
        return methods.get(name).call(request);
    }

    /** Adds a page about a record under its name (e.g. "drugByCode.jsp"). */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    /** A plain page: the title as its heading, then one paragraph each. */
    static String html(String title, String... paragraphs) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head><body><h3>").append(escape(title)).append("</h3>");
        for (String paragraph : paragraphs) {
            html.append("<p>").append(escape(paragraph)).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A page of the data file, or the page about the record its parameters name; null when there
     * is neither.
     */
    private synchronized String page(String name, String query) throws Exception {
        if (data.getJSONObject("pages").has(name)) {
            return data.getJSONObject("pages").getString(name);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        try {
            return pages.containsKey(name) ? pages.get(name).html(params) : null;
        } catch (Refusal | NumberFormatException unknown) {
            return null;
        }
    }

    public void serve(String path, byte[] content) {
        files.put(path, content);
    }

    /** The last SMS check code sent to a phone number, or null. */
    public String sms(String phoneNum) {
        return sms.get(phoneNum);
    }

    public synchronized String openSession(String imei, String phoneNum) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(imei, phoneNum));
        return token;
    }

    public synchronized void closeSession(String token) {
        sessions.remove(token);
    }

    /** Runs one method; an unknown token is refused with -7 before the method runs. */
    synchronized JSONObject answer(String name, JSONObject body, String host) {
        JSONObject reply = new JSONObject();
        int code = SUCC;
        Object result = null;
        try {
            Method method = methods.get(name);
            String token = body.optString("tokenId", "");
            Session session = sessions.get(token);
            if (method == null) {
                code = -999;
            } else if (!token.isEmpty() && session == null) {
                code = NO_LOGIN;
            } else {
                result = method.call(new Request(body, token, session, host));
            }
        } catch (Refusal refusal) {
            code = refusal.code;
        } catch (Exception e) {
            e.printStackTrace();
            code = -999;
        }
        try {
            reply.put("resultCode", code);
            reply.put("result", result);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private void handle(HttpExchange exchange) {
        try {
            byte[] out;
            int status = 200;
            String path = exchange.getRequestURI().getPath();
            Matcher m = PATH.matcher(path);
            Matcher page = PAGE.matcher(path);
            Matcher image = IMAGE.matcher(path);
            String html = page.matches() ? page(page.group(1), exchange.getRequestURI().getRawQuery()) : null;
            String type = "application/json; charset=UTF-8";
            String sent = exchange.getRequestHeaders().getFirst("Content-Type");
            if (m.matches()) {
                byte[] in = read(exchange.getRequestBody());
                String text = new String(in, StandardCharsets.UTF_8);
                JSONObject body = sent != null && sent.startsWith("multipart/form-data") ? form(in, sent)
                        : text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                String host = exchange.getLocalAddress().getHostString();
                out = answer(m.group(2), body, host).toString().getBytes(StandardCharsets.UTF_8);
            } else if (html != null) {
                type = "text/html; charset=UTF-8";
                out = html.getBytes(StandardCharsets.UTF_8);
            } else if (image.matches()) {
                type = "image/png";
                out = Png.solid(image.group(1));
            } else if (files.containsKey(path)) {
                type = "application/octet-stream";
                out = files.get(path);
            } else if (storage != null && exchange.getRequestURI().getPath().startsWith("/" + FileStorage.GROUP + "/")) {
                // a stored file's relative URL, as the app makes it absolute against this service
                status = 302;
                out = new byte[0];
                exchange.getResponseHeaders().set("Location", storage.urlOf(exchange.getRequestURI().getPath().substring(1)));
            } else {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /**
     * A multipart/form-data body as a request body: each field by its name, each file part stored
     * in the file storage and given by its file id.
     */
    private JSONObject form(byte[] in, String type) throws Exception {
        JSONObject body = new JSONObject();
        String text = new String(in, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : text.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (end < 0 || !name.find()) {
                continue;
            }
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            body.put(name.group(1), name.group(3) == null ? new String(value, StandardCharsets.UTF_8)
                    : storage.store(name.group(3), value));
        }
        return body;
    }

    /**
     * Starts the service with its file storage: arguments [port [data file]], by default 8088 and
     * stubs/service-data.json; the storage takes its default ports.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        File file = new File(args.length > 1 ? args[1] : "stubs/service-data.json");
        FileStorage storage = new FileStorage(22122, 8080, Files.createTempDirectory("filestorage").toFile()).start();
        AppService service = new AppService(port, file).attach(storage).start();
        System.out.println("app service stand-in on http://127.0.0.1:" + service.getPort() + "/appService");
    }
}
