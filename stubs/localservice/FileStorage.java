/*
 * Stand-in for the app's FastDFS file storage, which cannot be had here: a small working
 * replacement on this machine's loopback, playing tracker and storage server at once for the
 * stand-in client in stubs/org/csource/fastdfs. It keeps the files in a folder, as group "group1"
 * with names like "M00/00/00/<random>.<ext>", deletes them, and serves them back over HTTP at
 * http://127.0.0.1:<httpPort>/group1/M00/00/00/<random>.<ext>, so the app can show an uploaded image.
 *
 * Its socket protocol is its own, not FastDFS's: a request is a command byte and its fields
 * (java.io.DataOutput encoding), the answer a status byte (0, or an errno-like code) and its fields.
 *   'Q' group ("" = any)        -> status, group, storage host, storage port
 *   'U' ext, size (long), bytes -> status, group, remote file name
 *   'D' group, remote file name -> status (2: no such file, 22: bad group or name)
 * A connection may carry several requests; it is dropped after a minute unused.
 */
package localservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class FileStorage {
    public static final String GROUP = "group1";
    public static final long MAX_SIZE = 20L * 1024 * 1024;

    private static final int OK = 0;
    private static final int ENOENT = 2;
    private static final int EIO = 5;
    private static final int EINVAL = 22;
    private static final int EFBIG = 27;
    private static final String DIR = "M00/00/00/";
    private static final Pattern NAME = Pattern.compile("M00/00/00/[A-Za-z0-9_-]{16,64}(\\.[A-Za-z0-9]{1,6})?");
    private static final Pattern EXT = Pattern.compile("[A-Za-z0-9]{0,6}");

    private final File folder;
    private final ServerSocket serverSocket;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private final SecureRandom random = new SecureRandom();

    /** Binds both ports on 127.0.0.1 (0: any free port); files go under folder/group1/. */
    public FileStorage(int port, int httpPort, File folder) throws IOException {
        this.folder = folder;
        new File(folder, GROUP + "/" + DIR).mkdirs();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket(port, 50, loopback);
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        } catch (IOException e) {
            serverSocket.close();
            throw e;
        }
        http.setExecutor(pool);
        http.createContext("/", this::serve);
    }

    public FileStorage start() {
        http.start();
        pool.execute(this::accept);
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        http.stop(0);
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
        pool.shutdownNow();
    }

    /** The tracker and storage port, the one the app's server address list (type 6) names. */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The HTTP address of a stored file, given as "group1/M00/00/00/x.jpg". */
    public String urlOf(String fileId) {
        return "http://127.0.0.1:" + getHttpPort() + "/" + fileId;
    }

    /** Stores a file handed over otherwise (a form upload to the app service), as "group1/M00/00/00/x.ext". */
    public String store(String fileName, byte[] content) throws IOException {
        String ext = fileName.lastIndexOf('.') < 0 ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
        byte[] id = new byte[16];
        random.nextBytes(id);
        String name = DIR + Base64.getUrlEncoder().withoutPadding().encodeToString(id)
                + (EXT.matcher(ext).matches() && !ext.isEmpty() ? "." + ext : "");
        Files.write(new File(folder, GROUP + "/" + name).toPath(), content);
        return GROUP + "/" + name;
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> talk(socket));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void talk(Socket socket) {
        open.add(socket);
        try {
            socket.setSoTimeout(60000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                int cmd = in.read();
                if (cmd < 0) {
                    break;
                }
                if (cmd == 'Q') {
                    String group = in.readUTF();
                    if (!group.isEmpty() && !group.equals(GROUP)) {
                        out.writeByte(ENOENT);
                    } else {
                        out.writeByte(OK);
                        out.writeUTF(GROUP);
                        out.writeUTF(socket.getLocalAddress().getHostAddress());
                        out.writeInt(getPort());
                    }
                } else if (cmd == 'U') {
                    upload(in, out);
                } else if (cmd == 'D') {
                    String group = in.readUTF();
                    String name = in.readUTF();
                    out.writeByte(delete(group, name));
                } else {
                    break;
                }
                out.flush();
            }
        } catch (EOFException | SocketTimeoutException e) {
            // the client went away or fell silent
        } catch (SocketException e) {
            // closed by stop() or by the client
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            open.remove(socket);
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void upload(DataInputStream in, DataOutputStream out) throws IOException {
        String ext = in.readUTF();
        long size = in.readLong();
        if (size < 0 || size > MAX_SIZE || !EXT.matcher(ext).matches()) {
            // The rest of the request cannot be trusted: answer and let talk() drop the connection.
            out.writeByte(size > MAX_SIZE ? EFBIG : EINVAL);
            out.flush();
            throw new EOFException();
        }
        byte[] id = new byte[16];
        random.nextBytes(id);
        String name = DIR + Base64.getUrlEncoder().withoutPadding().encodeToString(id)
                + (ext.isEmpty() ? "" : "." + ext);
        File file = new File(folder, GROUP + "/" + name);
        file.getParentFile().mkdirs();
        boolean done = false;
        try {
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long left = size;
                while (left > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                    if (n < 0) {
                        throw new EOFException();
                    }
                    os.write(buf, 0, n);
                    left -= n;
                }
            } finally {
                os.close();
            }
            done = true;
        } finally {
            if (!done) {
                file.delete();
            }
        }
        out.writeByte(OK);
        out.writeUTF(GROUP);
        out.writeUTF(name);
    }

    private int delete(String group, String name) {
        if (!group.equals(GROUP) || !NAME.matcher(name).matches()) {
            return EINVAL;
        }
        File file = new File(folder, GROUP + "/" + name);
        if (!file.isFile()) {
            return ENOENT;
        }
        return file.delete() ? OK : EIO;
    }

    private void serve(HttpExchange exchange) {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String prefix = "/" + GROUP + "/";
            File file = null;
            if (path.startsWith(prefix) && NAME.matcher(path.substring(prefix.length())).matches()) {
                file = new File(folder, path.substring(1));
            }
            if (!method.equals("GET") && !method.equals("HEAD")) {
                exchange.sendResponseHeaders(405, -1);
            } else if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                if (method.equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length());
                    OutputStream os = exchange.getResponseBody();
                    Files.copy(file.toPath(), os);
                    os.close();
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    /**
     * Starts the storage: arguments [port [httpPort [folder]]], by default 22122, 8080 and a new
     * temporary folder.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 22122;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        File folder = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("filestorage").toFile();
        FileStorage storage = new FileStorage(port, httpPort, folder).start();
        System.out.println("file storage stand-in on 127.0.0.1:" + storage.getPort() + ", files at http://127.0.0.1:"
                + storage.getHttpPort() + "/" + GROUP + "/, kept in " + folder);
    }
}
