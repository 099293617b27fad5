/*
 * Tests two network probes, a ping and a TCP connect, each against one target that answers and one
 * that does not. Both callbacks append a word to the one shared results list. Each test waits for
 * the list to grow after every probe before starting the next, so the entries keep the order of
 * the calls. Robolectric's application serves as the context for both tools.
 */
package me.welvelor.hekrsdk.action;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.Await;

@RunWith(RobolectricTestRunner.class)
public class NetWorkCheckTest {
    /**
     * JUnit makes a new instance for each test method, so this list starts empty in each test.
     */
    private final List<String> results = new ArrayList<>();

    private final NetWorkPingCheckUtil.PingCallback ping = new NetWorkPingCheckUtil.PingCallback() {
        @Override
        public void doSuccess(String result) {
            results.add("ok");
        }

        @Override
        public void doFail(String result) {
            results.add("fail");
        }
    };

    private final NetWorkTcpCheckUtil.TelNetCallback tcp = new NetWorkTcpCheckUtil.TelNetCallback() {
        @Override
        public void doSuccess() {
            results.add("ok");
        }

        @Override
        public void doFail(int errorCode, String errorMessage) {
            // The error code is recorded with the word, so the closed port's failure shows up as
            // "fail -2".
            results.add("fail " + errorCode);
        }
    };

    /** Loopback answers a ping, a name that does not resolve does not. */
    @Test
    public void pingReportsAnswerAndSilence() throws Exception {
        NetWorkPingCheckUtil util = new NetWorkPingCheckUtil(RuntimeEnvironment.getApplication());
        util.ping("127.0.0.1", ping);
        // Waiting here keeps the second ping's answer from landing before the first's.
        Await.until(() -> results.size() == 1);
        util.ping("no-such-host.invalid", ping);
        Await.until(() -> results.size() == 2);
        assertEquals("[ok, fail]", results.toString());
    }

    /** A listening socket on this machine takes the connection, a closed port refuses it. */
    @Test
    public void tcpReportsAnOpenAndAClosedPort() throws Exception {
        int closed;
        // Port 0 lets the system pick a free port, and the socket is bound to loopback only with a
        // backlog of one.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new NetWorkTcpCheckUtil(RuntimeEnvironment.getApplication()).telnet("127.0.0.1", server.getLocalPort(), tcp);
            Await.until(() -> results.size() == 1);
            // The port number outlives the socket. Once the try block closes the server, nothing
            // listens there, which gives the second probe a refused port.
            closed = server.getLocalPort();
        }
        new NetWorkTcpCheckUtil(RuntimeEnvironment.getApplication()).telnet("127.0.0.1", closed, tcp);
        Await.until(() -> results.size() == 2);
        assertEquals("[ok, fail -2]", results.toString());
    }
}
