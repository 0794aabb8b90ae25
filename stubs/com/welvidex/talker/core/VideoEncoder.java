/* Stand-in for the native talker library (JNI, not served by any registry): while started, takes
   the camera frames of the VideoCapture and hands each on unchanged (media type 1, codec type 194)
   to the callback, then gives the buffer back to the capture. */
package com.welvidex.talker.core;

import com.welvidex.talker.VideoCapture;

public class VideoEncoder {
    private final VideoCapture capture;
    private final MeidaDataCallback callback;
    private final VideoCapture.DataCallback frames = new VideoCapture.DataCallback() {
        @Override
        public void OnDataCallback(byte[] data) {
            if (callback != null) {
                callback.onMediaData(data, data.length, 1, 194, VideoEncoder.this);
            }
            capture.giveBackData(data);
        }
    };

    public VideoEncoder(VideoCapture capture, MeidaDataCallback callback, int width, int height,
            int bitRate, int frameRate) {
        this.capture = capture;
        this.callback = callback;
    }

    public boolean start() {
        capture.setDataCallback(frames);
        return true;
    }

    public void stop() {
        if (capture.getDataCallback() == frames) {
            capture.setDataCallback(null);
        }
    }

    public void release() {
        stop();
    }
}
