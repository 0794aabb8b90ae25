package com.welvidex.gophar.common;

import android.content.Context;

import org.csource.fastdfs.TrackerClient;

/**
 * The app's tracker client: the FastDFS tracker client over the tracker that ClientGlobal was set
 * to, made with the context of the screen that uploads.
 */
public class TrackerClient2 extends TrackerClient {
    public TrackerClient2(Context context) {
        super();
    }
}
