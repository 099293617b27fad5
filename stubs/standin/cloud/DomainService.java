/*
 * Stand-in for the domain service that the app asks, as it starts, which cloud domain and data
 * centre serve the user (TcpUtil: one JSON line per request over TCP, action getAppDomain, answered
 * by getAppDomainResp with the dcInfo). A server on a free loopback port; start() sets the system
 * property hekr.domainService (host:port), which TcpUtil reads.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DomainService {

    /** The user's area and domain that the service answers. */
    public static final JSONObject DC_INFO = new JSONObject().fluentPut("fromDC", "asia").fluentPut("dc", "asia")
            .fluentPut("area", "asia").fluentPut("fromArea", "asia").fluentPut("domain", "welvelor.me");

    /**
     * How the service fails the requests that come while a test sets it: "close" hangs up without
     * an answer, "silent" never answers, any other text is answered as it stands; null answers.
     */
    public static volatile String fault;

    /** Starts the service beside the cloud stand-in (whose log it writes to). */
    static void start(final CloudStandIn cloud) {
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("hekr.domainService", "127.0.0.1:" + server.getLocalPort());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(cloud, socket), "domain-service");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "domain-service");
        accept.setDaemon(true);
        accept.start();
    }

    /** Answers each request line until the app closes the connection. */
    private static void serve(CloudStandIn cloud, Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            for (String line; (line = in.readLine()) != null; ) {
                String fault = DomainService.fault;
                if ("close".equals(fault)) {
                    return;
                } else if (fault != null) {
                    if (!"silent".equals(fault)) {
                        out.println(fault);
                    }
                    continue;
                }
                JSONObject request = JSON.parseObject(line);
                JSONObject answer = new JSONObject().fluentPut("msgId", request.get("msgId"));
                if ("getAppDomain".equals(request.getString("action"))) {
                    answer.fluentPut("action", "getAppDomainResp").fluentPut("code", 200).fluentPut("dcInfo", DC_INFO);
                } else {
                    answer.fluentPut("action", request.getString("action") + "Resp").fluentPut("code", 400);
                }
                cloud.log("domain service: " + request.getString("action") + " -> " + answer.getIntValue("code"));
                out.println(answer.toJSONString());
            }
        } catch (Exception e) {
            cloud.log("domain service: " + e);
        }
    }
}
