/* Stand-in for the native talker library (JNI, not served by any registry): a pass-through stream
   that connects to nothing (see MediaStream). It always counts as connected, so its listener is
   never told of a failure. */
package com.welvidex.talker.net;

public class PenetrationStream extends MediaStream {
    public PenetrationStream(StreamDataCallback callback, String ip, int port, String targetId,
            OnConnectListener onConnectListener) {
        super(callback);
    }

    public interface OnConnectListener {
        void onFail(int code);
    }
}
