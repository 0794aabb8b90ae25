/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): the
 * process-wide settings. init() turns the "host:port" tracker list into addresses; the timeouts (in
 * seconds) apply to every connection. Secret key, anti-steal token, HTTP port and charset are kept
 * but not used: the stand-in storage (localservice.FileStorage) checks no tokens.
 */
package org.csource.fastdfs;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ClientGlobal {
    static String secretKey;
    static int trackerHttpPort = 80;
    static int connectTimeout = 5;
    static String charset = "UTF-8";
    static boolean antiStealToken;
    static int networkTimeout = 30;
    static String[] trackerServers;
    static InetSocketAddress[] trackerAddresses;

    public static void setG_secret_key(String key) {
        secretKey = key;
    }

    public static void setG_tracker_http_port(int port) {
        trackerHttpPort = port;
    }

    public static void setG_connect_timeout(int seconds) {
        connectTimeout = seconds;
    }

    public static void setG_charset(String name) {
        charset = name;
    }

    public static void setG_anti_steal_token(boolean on) {
        antiStealToken = on;
    }

    public static void setG_network_timeout(int seconds) {
        networkTimeout = seconds;
    }

    public static void setG_tracker_server(String[] servers) {
        trackerServers = servers;
    }

    /** Reads the tracker list set before: each entry is "host:port". */
    public static void init() {
        if (trackerServers == null || trackerServers.length == 0) {
            throw new IllegalStateException("no tracker server set");
        }
        InetSocketAddress[] addresses = new InetSocketAddress[trackerServers.length];
        for (int i = 0; i < trackerServers.length; i++) {
            String entry = trackerServers[i] == null ? "" : trackerServers[i].trim();
            int colon = entry.lastIndexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("tracker server not host:port: " + entry);
            }
            int port;
            try {
                port = Integer.parseInt(entry.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("tracker server not host:port: " + entry);
            }
            addresses[i] = InetSocketAddress.createUnresolved(entry.substring(0, colon).trim(), port);
        }
        trackerAddresses = addresses;
    }

    /** Opens a connection with the configured timeouts. */
    static Socket connect(InetSocketAddress address) throws IOException {
        InetSocketAddress resolved = new InetSocketAddress(address.getHostString(), address.getPort());
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(networkTimeout * 1000);
            socket.connect(resolved, connectTimeout * 1000);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
