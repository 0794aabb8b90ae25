/* Stand-in for the native talker library (JNI, not served by any registry): there is no microphone
   here, so the encoder gets no input and hands nothing to its callback; start always succeeds. */
package com.welvidex.talker.core;

import com.welvidex.codec.AudioProcessing;

public class AudioEncoder2 {
    public AudioEncoder2(MeidaDataCallback callback, int sampleRate, int channels, int frameSize, int bitRate) {
    }

    public void setAudioProcessing(AudioProcessing audioProcessing) {
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public void release() {
    }
}
