/*
 * Part of the cloud stand-in (see CloudStandIn): the device pages (H5) the cloud serves for its
 * products, under h5/: a small device page at h5/<product>/index.html and the same page zipped at
 * h5/<product>.zip (every product has this one page), and the product's logo at h5/<product>.png (a
 * plain blue square). A device record gets them as its androidH5Page, androidPageZipURL and logo
 * (with a productPublicKey) through page(). The page shows the
 * device's power and switches it through the _Matrix bridge (the app's Matrix.send).
 */
package standin.cloud;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class H5Api {
    /** The device page. */
    public static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>Device</title></head>\n"
            + "<body style=\"font-family:sans-serif;text-align:center\">\n"
            + "<h2 id=\"state\">Power: ?</h2><button id=\"power\" style=\"font-size:1.5em\">Switch</button>\n"
            + "<script>\n"
            + "var query = {};\n"
            + "location.search.substring(1).split('&').forEach(function (pair) {\n"
            + "    var kv = pair.split('='); query[kv[0]] = decodeURIComponent(kv[1] || '');\n"
            + "});\n"
            + "var power = 0;\n"
            + "function show(message) {\n"
            + "    var data = message && message.params && message.params.data;\n"
            + "    if (data && data.power !== undefined) {\n"
            + "        power = data.power;\n"
            + "        document.getElementById('state').textContent = 'Power: ' + (power ? 'on' : 'off');\n"
            + "    }\n"
            + "}\n"
            + "document.addEventListener('notifyDevEvent', function (event) { show(event.detail); });\n"
            + "document.getElementById('power').onclick = function () {\n"
            + "    Matrix.send({action: 'appSend', params: {devTid: query.devTid, ctrlKey: query.ctrlKey,\n"
            + "        data: {cmdId: 1, power: power ? 0 : 1}}}, show);\n"
            + "};\n"
            + "</script></body></html>\n";

    private H5Api() {
    }

    public static void install(CloudStandIn cloud) {
        cloud.on("GET", "h5/*", call -> {
            if (call.path.endsWith(".zip")) {
                return new CloudStandIn.Answer(200, zip(), "application/zip");
            }
            if (call.path.endsWith(".png")) {
                return new CloudStandIn.Answer(200, logo(), "image/png");
            }
            if (call.path.endsWith("/index.html")) {
                return new CloudStandIn.Answer(200, PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
            throw CloudStandIn.error(404, CloudStandIn.BAD_REQUEST, "no such page: " + call.path);
        });
    }

    /** Gives a device record the product's page. */
    public static JSONObject page(CloudStandIn cloud, JSONObject device, String product) {
        return device.fluentPut("productPublicKey", "ppk-" + product)
                .fluentPut("androidH5Page", cloud.url() + "h5/" + product + "/index.html")
                .fluentPut("androidPageZipURL", cloud.url() + "h5/" + product + ".zip")
                .fluentPut("logo", cloud.url() + "h5/" + product + ".png");
    }

    private static byte[] logo() throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x0096FB));
        graphics.fillRect(16, 16, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(PAGE.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
