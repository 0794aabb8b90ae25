/* Stand-in for the native talker library (JNI, not served by any registry): decodes nothing; while
   started, each input is handed on unchanged to the VideoRenderer. */
package com.welvidex.talker.core;

import com.welvidex.talker.VideoRenderer;

public class VideoDecoder {
    private final VideoRenderer renderer;
    private volatile boolean started;

    public VideoDecoder(VideoRenderer renderer, int bitRate) {
        this.renderer = renderer;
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
        if (started && renderer != null) {
            renderer.renderFrame(data, offset, size);
        }
    }
}
