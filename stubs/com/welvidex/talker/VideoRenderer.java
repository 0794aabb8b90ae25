/* Stand-in for the native talker library's GL renderer (JNI, not served by any registry): keeps
   the last frame the VideoDecoder hands it and draws nothing. */
package com.welvidex.talker;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRenderer implements GLSurfaceView.Renderer {
    private byte[] frame;

    public VideoRenderer(GLSurfaceView view) {
    }

    /** Called by the VideoDecoder stand-in with each frame. */
    public synchronized void renderFrame(byte[] data, int offset, int size) {
        frame = new byte[size];
        System.arraycopy(data, offset, frame, 0, size);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
