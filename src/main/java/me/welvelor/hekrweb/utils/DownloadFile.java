package me.welvelor.hekrweb.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a page's archive over HTTP.
 */
class DownloadFile {

    /**
     * Saves what url answers into file, making dir (the file's folder) first. An answer other than
     * 200 or a broken transfer throws, and no file is left.
     */
    static void download(String url, File file, File dir) throws IOException {
        // An existing folder is fine. A failed mkdirs throws before any connection is made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make " + dir);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 30 s per read. A timeout is an IOException, so the partial file is
        // deleted.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Any IOException, from the status, the stream or a write, removes the file, so no
            // partial archive stays.
            file.delete();
            throw e;
        } finally {
            // Runs on both success and failure.
            connection.disconnect();
        }
    }
}
