/* Stand-in for the native talker library (JNI, not served by any registry): receives data from a
   media stream (mediaType 1 video, 2 audio). */
package com.welvidex.talker.net;

public interface StreamDataCallback {
    void onStreamData(byte[] data, int offset, int size, int mediaType);
}
