/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): the storage
 * server and group the tracker chose for a new file (TrackerClient.getStoreStorage). StorageClient
 * opens a connection to it for each request.
 */
package org.csource.fastdfs;

import java.net.InetSocketAddress;

public class StorageServer {
    final InetSocketAddress address;
    final String groupName;

    StorageServer(InetSocketAddress address, String groupName) {
        this.address = address;
        this.groupName = groupName;
    }
}
