/* Stand-in for the native talker library (JNI, not served by any registry): accepts the local and
   remote PCM it is given and writes no file; start always succeeds. */
package com.welvidex.talker.core;

public class AudioRecorder {
    public AudioRecorder(String file, int sampleRate, int bitRate) {
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public void release() {
    }

    public void inputLocalData(byte[] data, int size) {
    }

    public void inputRemoteData(byte[] data, int size) {
    }
}
