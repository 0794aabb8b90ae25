/* Stand-in for the native audio processing library (JNI, not served by any registry): takes its
   settings and processes nothing; open always succeeds. */
package com.welvidex.codec;

public class AudioProcessing {
    public void setFrameSize(int frameSize) {
    }

    public void setChannels(int channels) {
    }

    public void setSampleRate(int sampleRate) {
    }

    /** Returns 0 (success). */
    public int open(boolean enable, int level, int mode) {
        return 0;
    }

    public void close() {
    }

    public void release() {
    }
}
