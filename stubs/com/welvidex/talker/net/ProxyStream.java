/* Stand-in for the native talker library (JNI, not served by any registry): a proxy stream that
   connects to nothing (see MediaStream). */
package com.welvidex.talker.net;

public class ProxyStream extends MediaStream {
    public ProxyStream(StreamDataCallback callback, String ip, int port, int clientId) {
        super(callback);
    }
}
