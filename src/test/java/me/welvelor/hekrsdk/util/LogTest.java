/*
 * Checks that a line logged through fe reaches the file log and that shareFile packs that log into
 * a zip under the entry "app.log". The write happens on another thread, so the test builds and
 * reads a fresh zip on every poll until the formatted line appears.
 */
package me.welvelor.hekrsdk.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import standin.Await;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /** fe writes to the file log (on its own thread), and shareFile zips the log file. */
    @Test
    public void writesTheFileLogAndSharesItZipped() throws Exception {
        Log.startFileLog(RuntimeEnvironment.getApplication());
        Log.fe("LogTest", "setup failed at step 3");
        // Each poll calls shareFile again, so every check sees the log as it stands at that
        // moment.
        Await.until(() -> logIn(Log.shareFile("", "")).contains("E/LogTest: setup failed at step 3"));
    }

    private static String logIn(File zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntry log = zipFile.getEntry("app.log");
            // A missing or empty entry yields "" so the poll simply retries, because Scanner.next
            // would throw on an empty stream. The "\A" delimiter makes the whole stream one token.
            return log == null || log.getSize() == 0 ? "" : new Scanner(zipFile.getInputStream(log), "UTF-8").useDelimiter("\\A").next();
        }
    }
}
