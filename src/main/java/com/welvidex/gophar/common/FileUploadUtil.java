/*
 * Uploads a local file to, or deletes one from, a FastDFS cluster reached through a single tracker
 * at the given host and port. Both methods rewrite the global ClientGlobal settings and call init
 * before each operation, so concurrent calls with different servers overwrite each other's
 * tracker. Each method then opens a tracker connection through TrackerClient2, asks it for a
 * storage server, runs the storage call and closes the tracker connection in a finally block.
 */
package com.welvidex.gophar.common;

import android.content.Context;

import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.StorageClient;
import org.csource.fastdfs.StorageServer;
import org.csource.fastdfs.TrackerServer;

public class FileUploadUtil {
    public static String uploadFile(Context context, String fname, String serverIp, String serverPort) throws Exception {
        ClientGlobal.setG_secret_key("YOUR_SECRET_KEY");
        ClientGlobal.setG_tracker_http_port(8080);
        ClientGlobal.setG_connect_timeout(5);
        ClientGlobal.setG_charset("UTF-8");
        ClientGlobal.setG_anti_steal_token(false);
        ClientGlobal.setG_network_timeout(30);
        String[] svrs = new String[1];
        // Tracker address in host:port form; only this one tracker is configured.
        svrs[0] = serverIp + ":" + serverPort;
        ClientGlobal.setG_tracker_server(svrs);
        ClientGlobal.init();
        TrackerClient2 trackerClient = new TrackerClient2(context);
        TrackerServer trackerServer = trackerClient.getConnection();
        String result[];
        try {
            // A null group lets the tracker choose the storage group.
            StorageServer storageServer = trackerClient.getStoreStorage(trackerServer, null);
            StorageClient storageClient = new StorageClient(trackerServer, storageServer);
            result = storageClient.upload_file(fname, null, null);
        } finally {
            trackerServer.close();
        }
        // Joins the returned group name and remote file name with a slash; delFileFromServer takes
        // these two parts back separately as groupName and myselfFileName.
        return result[0].toString() + "/" + result[1];
    }

    /**
     * Unlike uploadFile this is an instance method. A nonzero error code from delete_file becomes
     * an exception, and the tracker connection is still closed.
     */
    public void delFileFromServer(Context context, String groupName, String myselfFileName, String serverIp, String serverPort) throws Exception {
        ClientGlobal.setG_secret_key("YOUR_SECRET_KEY");
        ClientGlobal.setG_tracker_http_port(8080);
        ClientGlobal.setG_connect_timeout(5);
        ClientGlobal.setG_charset("UTF-8");
        ClientGlobal.setG_anti_steal_token(false);
        ClientGlobal.setG_network_timeout(30);
        String[] svrs = new String[1];
        svrs[0] = serverIp + ":" + serverPort;
        ClientGlobal.setG_tracker_server(svrs);
        ClientGlobal.init();
        TrackerClient2 trackerClient = new TrackerClient2(context);
        TrackerServer trackerServer = trackerClient.getConnection();
        try {
            StorageServer storageServer = trackerClient.getStoreStorage(trackerServer, null);
            StorageClient storageClient = new StorageClient(trackerServer, storageServer);
            int errno = storageClient.delete_file(groupName, myselfFileName);
            if (errno != 0) {
                throw new Exception("delete_file failed, error code " + errno);
            }
        } finally {
            trackerServer.close();
        }
    }
}
