/*
 * Runs DownloadRunnable under Robolectric against a local HttpServer that serves a 100000-byte
 * body. It checks the file on disk, the errors the task's DownloadListener reports, and the task's
 * row in DownloadDatabase. Each run is called directly with run(), so the asserts follow it with
 * no waiting. The URL's query string picks how the server replies: cut off, ranges honoured or
 * ignored, stalled, or short. The errors list and the stalled latch are shared by the listener,
 * the server handler and the tests.
 */
package com.igexin.push.extension.distribution.basic.download.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.igexin.push.extension.distribution.basic.download.db.DownloadDatabase;
import com.igexin.push.extension.distribution.basic.download.listener.DownloadListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadRunnableTest {
    private final byte[] body = new byte[100000];
    private final List<DownloadError> errors = new ArrayList<>();
    /**
     * Holds the ?stall reply half way. reportsABrokenTransfer counts it down in finally, so a
     * handler still waiting can finish.
     */
    private final CountDownLatch stalled = new CountDownLatch(1);

    /**
     * Serves body at /file.bin with ranges. A request without Range is cut off half way: a chunked
     * reply that breaks (to HttpURLConnection a short fixed-length body just ends). A fixed-length
     * reply: ?whole ignores a Range (200, the whole body); ?stall stops half way for 20 s; ?short
     * ends half way.
     */
    private HttpServer serve() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            String query = String.valueOf(ex.getRequestURI().getQuery());
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            // && binds tighter than ||, so ?whole takes this branch only on a request with a Range
            // header. Its first request falls through to the cut-off chunked reply below.
            if (range != null && query.equals("whole") || query.equals("stall") || query.equals("short")) {
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body, 0, body.length / 2);
                ex.getResponseBody().flush();
                if (query.equals("short")) {
                    // Throwing makes HttpServer drop the exchange, so the client sees the
                    // connection end after 50000 of the 100000 announced bytes.
                    throw new IOException("cut off");
                }
                try {
                    // Waits 0 s for ?whole. For ?stall it waits up to 20 s, longer than the
                    // client's 10 s read timeout.
                    stalled.await(query.equals("stall") ? 20 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    // the server stops
                }
                ex.getResponseBody().write(body, body.length / 2, body.length - body.length / 2);
                ex.close();
                return;
            }
            if (range == null) {
                // A length of 0 makes HttpServer send chunked. Throwing leaves the stream without
                // its final chunk, which the client reads as a failure rather than a clean end.
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(body, 0, body.length / 2);
                ex.getResponseBody().flush();
                throw new IOException("cut off");
            }
            // Drops every non-digit, so a header "bytes=50000-" gives 50000. Only open-ended
            // ranges of that form come out right.
            int from = Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
            // From 50000 this sends 206 with 50000 bytes and Content-Range bytes
            // 50000-99999/100000.
            ex.sendResponseHeaders(206, body.length - from);
            ex.getResponseBody().write(body, from, body.length - from);
            ex.close();
        });
        server.start();
        return server;
    }

    private DownloadTask task(Context context, int id, String url) {
        return new DownloadTask(id, "file" + id + ".bin", url, new DownloadListener(context) {
            @Override
            public void onDownloadError(DownloadTask task, DownloadError error) {
                super.onDownloadError(task, error);
                errors.add(error);
            }
        });
    }

    /**
     * Scans every row of the task table for the id. It returns {downloaded_size, state}, or null
     * when no row matches.
     */
    private long[] row(Context context, int id) {
        try (Cursor c = DownloadDatabase.getInstance(context).queryTasks()) {
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndexOrThrow("id")) == id) {
                    return new long[] {c.getLong(c.getColumnIndexOrThrow("downloaded_size")),
                            c.getInt(c.getColumnIndexOrThrow("state"))};
                }
            }
        }
        return null;
    }

    /** A cut-off download resumes from the bytes on disk to the whole file; the table follows; a 404 fails. */
    @Test
    public void resumesFromTheFileAndRecordsTheTask() throws Exception {
        new Random(7).nextBytes(body);
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = serve();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            DownloadTask task = task(context, 1, base + "/file.bin");
            new DownloadRunnable(context, task).run();
            // The first request has no Range, so it gets the cut-off chunked reply: NET_ERROR,
            // half the body on disk, and 50000 bytes in the row.
            assertEquals(DownloadError.NET_ERROR, errors.remove(0));
            assertEquals(body.length / 2, Files.size(Paths.get(task.getFilePath())));
            assertArrayEquals(new long[] {body.length / 2, 1}, row(context, 1));

            // The second run asks from the 50000 bytes already on disk. The server answers 206
            // with the rest, so the file ends equal to body.
            new DownloadRunnable(context, task).run();
            assertEquals(0, errors.size());
            assertArrayEquals(body, Files.readAllBytes(Paths.get(task.getFilePath())));
            assertArrayEquals(new long[] {body.length, DownloadTask.STATE_COMPLETE}, row(context, 1));

            // /missing.bin matches no context, so HttpServer answers 404, which is reported as
            // SERVER_ERROR.
            new DownloadRunnable(context, task(context, 2, base + "/missing.bin")).run();
            assertEquals(DownloadError.SERVER_ERROR, errors.remove(0));
        } finally {
            server.stop(0);
        }
    }

    /** A server that ignores Range answers a resume with the whole file (200): the file starts afresh. */
    @Test
    public void startsAfreshWhenTheServerIgnoresTheRange() throws Exception {
        new Random(8).nextBytes(body);
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = serve();
        try {
            // ?whole is cut at half on the first run. On the resume it gets 200 and the whole
            // body, so the runnable must rewrite from byte 0. Appending would leave 150000 bytes
            // and fail the compare.
            DownloadTask task = task(context, 3, "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin?whole");
            new DownloadRunnable(context, task).run();
            assertEquals(DownloadError.NET_ERROR, errors.remove(0));
            new DownloadRunnable(context, task).run();
            assertEquals(0, errors.size());
            assertArrayEquals(body, Files.readAllBytes(Paths.get(task.getFilePath())));
            assertArrayEquals(new long[] {body.length, DownloadTask.STATE_COMPLETE}, row(context, 3));
        } finally {
            server.stop(0);
        }
    }

    /** A transfer that stalls (the read times out, 10 s) or ends short is a network error, the half kept. */
    @Test
    public void reportsABrokenTransfer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer server = serve();
        try {
            int id = 4;
            // id starts at 4 and goes up per case, so "short" and "stall" each get their own row
            // and file.
            for (String how : new String[] {"short", "stall"}) {
                DownloadTask task = task(context, id, "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin?" + how);
                new DownloadRunnable(context, task).run();
                assertEquals(how, DownloadError.NET_ERROR, errors.remove(0));
                assertArrayEquals(how, new long[] {body.length / 2, 1}, row(context, id++));
            }
        } finally {
            stalled.countDown();
            server.stop(0);
        }
    }
}
