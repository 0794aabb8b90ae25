/*
 * Stand-in for the FastDFS Java client (its served jars lack the calls the app makes): an open
 * connection to the tracker, got from TrackerClient.getConnection().
 */
package org.csource.fastdfs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class TrackerServer {
    final Socket socket;
    final DataInputStream in;
    final DataOutputStream out;

    TrackerServer(Socket socket) throws IOException {
        this.socket = socket;
        this.in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public void close() throws IOException {
        socket.close();
    }
}
