/*
 * Stand-in for the cloud's hubs, which the network check (CheckNetWorkPresenter) reaches by TCP on
 * their app channel (port 86) and device channel (port 83): three hubs on loopback, named under the
 * test domain, whose names the hosts file maps to loopback (README "Network check"). One answers (a
 * listening port), one is silent (its listening queue is full, so a connection gets no answer until
 * the check gives up after 3 s), one refuses (a closed port). CloudStandIn.start() starts them and
 * sets the system property hekr.hubs (host:app port:device port,...), which the check reads in place
 * of the real hubs.
 */
package standin.cloud;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class Hubs {
    /** The test domain: the hosts file maps user-openapi under it, and the hubs, to loopback. */
    public static final String DOMAIN = "hummingbird.test";
    /** The hub that answers. The silent hub comes first in the check's order, this one last. */
    public static final String ANSWERING = "hub." + DOMAIN;
    public static final String SILENT = "hubus." + DOMAIN;
    public static final String REFUSING = "hubeu." + DOMAIN;

    /** Kept open while the JVM runs: the silent hub's queue and what fills it. */
    private static final List<Object> open = new ArrayList<>();

    static void start() {
        try {
            final ServerSocket answering = listen();
            Thread accept = new Thread(() -> {
                while (true) {
                    try {
                        answering.accept().close();
                    } catch (IOException e) {
                        return;
                    }
                }
            }, "hub");
            accept.setDaemon(true);
            accept.start();
            ServerSocket silent = listen();
            open.add(silent);
            // Connections that nobody accepts fill the queue; once one gets no answer, it is full.
            while (true) {
                Socket socket = new Socket();
                try {
                    socket.connect(silent.getLocalSocketAddress(), 200);
                    open.add(socket);
                } catch (SocketTimeoutException e) {
                    socket.close();
                    break;
                }
            }
            int closed;
            try (ServerSocket refusing = listen()) {
                closed = refusing.getLocalPort();
            }
            System.setProperty("hekr.hubs", hub(ANSWERING, answering.getLocalPort()) + ","
                    + hub(SILENT, silent.getLocalPort()) + "," + hub(REFUSING, closed));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ServerSocket listen() throws IOException {
        return new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    }

    /** A hub with the same port for both channels. */
    private static String hub(String host, int port) {
        return host + ":" + port + ":" + port;
    }
}
