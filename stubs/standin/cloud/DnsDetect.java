/*
 * Part of the cloud stand-in (see CloudStandIn): stand-in for the two public services that tell a
 * phone which DNS server resolves its names (LocalDNSUtil asks them for a failed set-up's report).
 * As they do, each answers in two steps: the first call gives the address of a detection page
 * (Ali: JSON {"content": url}; NetEase: a GBK page with <iframe src='url'>), the page gives the
 * resolver (Ali: {"content": {"ldns": address}}; NetEase: "Your Local DNS Server: address "). The
 * resolver is this machine's, the first nameserver in /etc/resolv.conf (127.0.0.1 without one).
 * install() sets the system properties hekr.dns.ali and hekr.dns.netease, which LocalDNSUtil reads
 * in place of the real services.
 */
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

public class DnsDetect {
    private DnsDetect() {
    }

    static void install(CloudStandIn cloud) {
        cloud.on("GET", "dns/ali/api/cdnDetectHttps", call -> new JSONObject()
                .fluentPut("content", cloud.url() + "dns/ali/detect/" + UUID.randomUUID().toString().replace("-", "")));
        cloud.on("GET", "dns/ali/detect/*", call -> new JSONObject().fluentPut("content", new JSONObject().fluentPut("ldns", resolver())));
        cloud.on("GET", "dns/netease/", call -> page("<html><body><iframe src='" + cloud.url() + "dns/netease/detect'></iframe></body></html>"));
        cloud.on("GET", "dns/netease/detect", call -> page("<html><body>Your Local DNS Server: " + resolver() + " </body></html>"));
        System.setProperty("hekr.dns.ali", cloud.url() + "dns/ali/api/cdnDetectHttps?method=createDetectHttps");
        System.setProperty("hekr.dns.netease", cloud.url() + "dns/netease/");
    }

    /** This machine's DNS server. */
    public static String resolver() {
        try {
            // Real detection services report the resolver that reached them, which can differ from
            // the configured nameserver; this stub reports the configured one.
            for (String line : Files.readAllLines(Paths.get("/etc/resolv.conf"))) {
                String[] words = line.trim().split("\\s+");
                if (words.length > 1 && words[0].equals("nameserver")) {
                    return words[1];
                }
            }
        } catch (IOException e) {
            // no resolver configured
        }
        return "127.0.0.1";
    }

    private static CloudStandIn.Answer page(String html) {
        return new CloudStandIn.Answer(200, html.getBytes(Charset.forName("GBK")), "text/html; charset=GBK");
    }
}
