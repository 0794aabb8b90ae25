/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): connects to
 * the trackers ClientGlobal.init() read and asks one which storage server takes a new file. The
 * wire protocol is the stand-in's own, spoken by localservice.FileStorage: a command byte and its
 * fields, answered by a status byte (0 or an errno-like code) and the reply's fields.
 */
package org.csource.fastdfs;

import java.io.IOException;
import java.net.InetSocketAddress;

public class TrackerClient {
    static final int CMD_QUERY_STORE = 'Q';
    static final int CMD_UPLOAD = 'U';
    static final int CMD_DELETE = 'D';

    public TrackerClient() {
    }

    /** Connects to the first tracker that answers; IOException if none does. */
    public TrackerServer getConnection() throws IOException {
        InetSocketAddress[] trackers = ClientGlobal.trackerAddresses;
        if (trackers == null) {
            throw new IllegalStateException("ClientGlobal.init() not called");
        }
        IOException last = null;
        for (InetSocketAddress tracker : trackers) {
            try {
                return new TrackerServer(ClientGlobal.connect(tracker));
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    /** The storage server for a new file of the group (null: the tracker chooses the group). */
    public StorageServer getStoreStorage(TrackerServer trackerServer, String groupName) throws IOException {
        trackerServer.out.writeByte(CMD_QUERY_STORE);
        trackerServer.out.writeUTF(groupName == null ? "" : groupName);
        trackerServer.out.flush();
        int status = trackerServer.in.readUnsignedByte();
        if (status != 0) {
            throw new IOException("tracker has no storage for group " + groupName + ", error code " + status);
        }
        String group = trackerServer.in.readUTF();
        String host = trackerServer.in.readUTF();
        int port = trackerServer.in.readInt();
        return new StorageServer(InetSocketAddress.createUnresolved(host, port), group);
    }
}
