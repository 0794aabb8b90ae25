/* Stand-in for the native talker library (JNI, not served by any registry): base of the media
   streams. It connects to nothing: start succeeds, sent data goes nowhere and nothing arrives. */
package com.welvidex.talker.net;

public abstract class MediaStream {
    protected final StreamDataCallback callback;

    protected MediaStream(StreamDataCallback callback) {
        this.callback = callback;
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public void release() {
    }

    public void send(byte[] data, int size, int mediaType, int codecType) {
    }
}
