/* Stand-in for the native talker library (JNI, not served by any registry): a UDP stream that
   connects to nothing (see MediaStream). */
package com.welvidex.talker.net;

public class UdpStream extends MediaStream {
    public UdpStream(StreamDataCallback callback, String ip, int port, int clientId) {
        super(callback);
    }
}
