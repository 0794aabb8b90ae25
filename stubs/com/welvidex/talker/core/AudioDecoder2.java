/* Stand-in for the native talker library (JNI, not served by any registry): decodes nothing; while
   started, each input is handed on unchanged as PCM (media type 2, codec type 1) to the callback. */
package com.welvidex.talker.core;

import com.welvidex.codec.AudioProcessing;

public class AudioDecoder2 extends AudioDecoder {
    private final MeidaDataCallback callback;
    private volatile boolean started;

    public AudioDecoder2(MeidaDataCallback callback, int bitRate, int sampleRate, int channels, int frameSize) {
        this.callback = callback;
    }

    public void setAudioProcessing(AudioProcessing audioProcessing) {
    }

    public boolean start() {
        started = true;
        return true;
    }

    public void stop() {
        started = false;
    }

    public void release() {
        started = false;
    }

    public void input(byte[] data, int offset, int size) {
        if (started && callback != null) {
            byte[] out = new byte[size];
            System.arraycopy(data, offset, out, 0, size);
            callback.onMediaData(out, size, 2, 1, this);
        }
    }
}
