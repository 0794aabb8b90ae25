/* Stand-in for the native dispatch client library (JNI, not served by any registry). It reaches no
   dispatch server: it plays the dispatch service itself and answers each call through the
   NetClientCallback, posted to the main looper (the caller hands them on to its own handler anyway).
   Codes it answers (their meaning is ConsultService's):
     send 5000 true              login sent (login)
     recv 4003 account           waiting for that doctor/pharmacist to take the task (login)
     recv 4006 "account|consultId||targetId"
                                 the doctor/pharmacist took it, ANSWER_DELAY_MS after 4003
     recv 4105                   nobody online for the account asked (login)
     recv 2003 / 2004            talk started (startTalk after 4006) / ended (stopTalk)
     recv 5023                   proxy ready (requestProxy during a talk)
     recv 3003 percent           upload progress up to 100, or -1 with no talk on (uploadPictures)
     recv 100                    heartbeat answer (Heart while logged in)
     recv 4010                   consult over (stopTalk or logout while a consult is on)
     recv 5019 drugs             the drugs the doctor recommends, once the talk started: the text of
                                 the System property "dispatch.recommend" (a store line, then a line
                                 a drug, in the form ConsultService reads), when it is set
   Like the dispatch service, it records each consult with the app's service at the dispatch
   address login was given (dispatch!dispatchStartConsult, dispatchEndConsult, dispatchRecommend,
   see localservice.ConsultMethods): the record's id is the consultId of 4006.
   Online accounts: the System property "dispatch.online" (comma-separated) when set; otherwise
   every account asked is online except those listed in "dispatch.offline". With no account asked
   the first account of "dispatch.online" takes the task; without that property nobody is online. */
package com.welvidex.netclient;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

public class ClientCommand {
    static final long ANSWER_DELAY_MS = 2000;
    static final long UPLOAD_STEP_MS = 300;

    private static final int LOGGED_OUT = 0;
    private static final int ONLINE = 1;
    private static final int WAITING = 2;
    private static final int ANSWERED = 3;
    private static final int TALKING = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile NetClientCallback callback;
    private int state = LOGGED_OUT;
    private int consultId;
    private int uploadRound;
    private String ip;
    private int port;
    private double longitude;
    private double latitude;
    private String address = "";

    public void SetCallBack(NetClientCallback callback) {
        this.callback = callback;
    }

    public void Init() {
        state = LOGGED_OUT;
    }

    public void UnInit() {
        handler.removeCallbacksAndMessages(null);
        state = LOGGED_OUT;
        callback = null;
    }

    public void login(String ip, int port, int consultType, String user, String account,
            int originType, long originId) {
        sent(5000, true);
        this.ip = ip;
        this.port = port;
        final String doctor = findOnline(account);
        if (doctor == null) {
            state = ONLINE;
            recv(4105, null, 0);
            return;
        }
        state = WAITING;
        Object record = record("dispatchStartConsult", "user", user, "account", doctor, "consultType", consultType);
        consultId = record instanceof Number ? ((Number) record).intValue() : 0;
        recv(4003, doctor, 0);
        final int id = consultId;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == WAITING && consultId == id) {
                    state = ANSWERED;
                    deliver(4006, doctor + "|" + id + "||" + doctor, 0);
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public void logout() {
        endConsult();
        state = LOGGED_OUT;
    }

    public void Heart() {
        if (state != LOGGED_OUT) {
            recv(100, null, 0);
        }
    }

    public int startTalk(int orientation, int width, int height, int mode, String audioCodec) {
        if (state != ANSWERED && state != TALKING) {
            return 0;
        }
        final String recommend = System.getProperty("dispatch.recommend");
        if (state == ANSWERED && recommend != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    record("dispatchRecommend", "busiId", consultId, "data", recommend, "longitude", longitude,
                            "latitude", latitude, "address", address);
                    deliver(5019, recommend, 0);
                }
            });
        }
        state = TALKING;
        recv(2003, null, 0);
        return consultId;
    }

    public void stopTalk() {
        endConsult();
    }

    public void requestProxy() {
        if (state == TALKING) {
            recv(5023, null, 0);
        }
    }

    public void openVideo() {
    }

    public void closeVideo() {
    }

    public void sendCoordinate(double longitude, double latitude, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.address = address;
    }

    public void sendCoordinate(double longitude, double latitude, String address, String chainId) {
    }

    public void uploadPictures(List<String> pictures) {
        final int round = ++uploadRound;
        if (state != TALKING) {
            recv(3003, null, -1);
            return;
        }
        int steps = Math.max(1, pictures.size());
        for (int i = 1; i <= steps; i++) {
            final int percent = i * 100 / steps;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (round == uploadRound && state == TALKING) {
                        deliver(3003, null, percent);
                    }
                }
            }, i * UPLOAD_STEP_MS);
        }
    }

    public void cancelUploadPictures() {
        uploadRound++;
    }

    private void endConsult() {
        uploadRound++;
        if (state == TALKING) {
            recv(2004, null, 0);
        }
        if (state == WAITING || state == ANSWERED || state == TALKING) {
            record("dispatchEndConsult", "busiId", consultId, "talked", state == TALKING);
            recv(4010, null, 0);
            state = ONLINE;
        }
    }

    /** Posts to the app's service; answers the "result" member, or null when that failed. */
    private Object record(String method, Object... keysAndValues) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ip + ":" + port
                    + "/appService/dispatch!" + method + ".action").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
            Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            return new JSONObject(in.next()).opt("result");
        } catch (Exception e) {
            return null;
        }
    }

    private static String findOnline(String asked) {
        List<String> offline = accounts(System.getProperty("dispatch.offline"));
        String property = System.getProperty("dispatch.online");
        if (property == null) {
            return asked == null || asked.isEmpty() || offline.contains(asked) ? null : asked;
        }
        for (String account : accounts(property)) {
            if (!offline.contains(account) && (asked == null || asked.isEmpty() || asked.equals(account))) {
                return account;
            }
        }
        return null;
    }

    private static List<String> accounts(String property) {
        List<String> list = new ArrayList<String>();
        if (property != null) {
            for (String account : property.split(",")) {
                if (!account.trim().isEmpty()) {
                    list.add(account.trim());
                }
            }
        }
        return list;
    }

    private void sent(final int command, final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                NetClientCallback c = callback;
                if (c != null) {
                    c.onSendCallback(command, success, 0);
                }
            }
        });
    }

    private void recv(final int command, final String data, final int value) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(command, data, value);
            }
        });
    }

    private void deliver(int command, String data, int value) {
        NetClientCallback c = callback;
        if (c != null) {
            c.onRecvCallback(command, data, value);
        }
    }
}
