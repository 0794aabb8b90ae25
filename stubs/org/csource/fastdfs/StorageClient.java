/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): uploads a
 * local file to, and deletes a file from, the storage server the tracker chose. upload_file answers
 * {group name, remote file name} (null if the storage refused the file); delete_file answers 0 or
 * the storage's error code (2: no such file). A lost connection is an IOException.
 */
package org.csource.fastdfs;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import org.csource.common.NameValuePair;

public class StorageClient {
    private final TrackerServer trackerServer;
    private final StorageServer storageServer;

    public StorageClient(TrackerServer trackerServer, StorageServer storageServer) {
        this.trackerServer = trackerServer;
        this.storageServer = storageServer;
    }

    /**
     * Uploads the local file; a null extension is taken from the file's name. The metadata list is
     * not kept by the stand-in storage.
     */
    public String[] upload_file(String local_filename, String file_ext_name, NameValuePair[] meta_list) throws IOException {
        File file = new File(local_filename);
        if (!file.isFile()) {
            throw new IOException("not a file: " + local_filename);
        }
        String ext = file_ext_name;
        if (ext == null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            ext = dot < 0 ? "" : name.substring(dot + 1);
        }
        Socket socket = ClientGlobal.connect(storage().address);
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(TrackerClient.CMD_UPLOAD);
            out.writeUTF(ext);
            out.writeLong(file.length());
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                byte[] buf = new byte[8192];
                long left = file.length();
                int n;
                while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                    out.write(buf, 0, n);
                    left -= n;
                }
                if (left > 0) {
                    throw new IOException("file shrank while uploading: " + local_filename);
                }
            } finally {
                in.close();
            }
            out.flush();
            DataInputStream reply = new DataInputStream(socket.getInputStream());
            if (reply.readUnsignedByte() != 0) {
                return null;
            }
            return new String[] {reply.readUTF(), reply.readUTF()};
        } finally {
            socket.close();
        }
    }

    public int delete_file(String group_name, String remote_filename) throws IOException {
        Socket socket = ClientGlobal.connect(storage().address);
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeByte(TrackerClient.CMD_DELETE);
            out.writeUTF(group_name == null ? "" : group_name);
            out.writeUTF(remote_filename == null ? "" : remote_filename);
            out.flush();
            return new DataInputStream(socket.getInputStream()).readUnsignedByte();
        } finally {
            socket.close();
        }
    }

    private StorageServer storage() throws IOException {
        if (storageServer != null) {
            return storageServer;
        }
        if (trackerServer == null) {
            throw new IOException("no storage server and no tracker to ask");
        }
        return new TrackerClient().getStoreStorage(trackerServer, null);
    }
}
