/* Stand-in for the native talker library (JNI, not served by any registry): receives the output of
   the encoders and decoders. mediaType 1 is video and 2 audio; codecType 193/194/195 are encoded
   data (195 audio) and 1 is raw PCM. */
package com.welvidex.talker.core;

public interface MeidaDataCallback {
    void onMediaData(byte[] data, int size, int mediaType, int codecType, Object source);
}
