/*
 * Appends timestamped lines to a log file in the app cache directory on a background
 * HandlerThread, rolls the file over past 2 MB, and zips the current and previous files for
 * sharing. getInstance gives one process-wide instance. start must run before log, because log
 * silently drops content while no handler exists. stop clears the handler and quits the thread,
 * and a later start creates a fresh thread. The write in LogHandler and the zip built in share
 * both hold the FileLog.class lock.
 */
package me.welvelor.hekrsdk.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

@SuppressWarnings("FieldCanBeLocal")
public class FileLog {
  private final static String TAG = "FileLog";
  private static final String LOG_FILE_NAME = "app.log";
  private static final String LOG_LAST_NAME = "app_last.log";
  private static final String LOG_TEMP_NAME = "app_temp.zip";
  /**
   * 2 MiB, that is 2,097,152 bytes. The size is checked before each write, so the file can pass
   * this limit by up to one line before it rolls.
   */
  private static final long MAX_FILE_SIZE = 1024L * 1024L * 2L;

  /**
   * volatile so the double-checked locking in getInstance publishes a fully constructed instance.
   */
  private static volatile FileLog instance;

  private Context mContext;
  private Handler mHandler;
  private HandlerThread mThread;

  /**
   * Keeps the application context, so the singleton holds no reference to an Activity.
   */
  private FileLog(Context context) {
    mContext = context.getApplicationContext();
  }

  /**
   * The context is used only on the first call; later calls ignore the context they pass in.
   */
  public static FileLog getInstance(Context context) {
    if (instance == null) {
      synchronized (FileLog.class) {
        if (instance == null) {
          instance = new FileLog(context);
        }
      }
    }
    return instance;
  }

  public void start() {
    try {
      File dir = getLogStoreDirectory();
      File file = new File(dir, LOG_FILE_NAME);
      if (!file.getParentFile().exists()) {
        if (!file.getParentFile().mkdirs()) {
          throw new IOException("Can not create log directory");
        }
      }

      // A directory occupying the log file's name is deleted. If that fails, start returns without
      // a thread, and log then does nothing.
      if (file.exists() && !file.isFile()) {
        if (!file.delete()) {
          return;
        }
      }

      if (!file.exists()) {
        if (!file.createNewFile()) {
          throw new IOException("Can not create log file");
        }
      }
      mThread = new HandlerThread("Config");
      mThread.start();
      mHandler = new LogHandler(mThread.getLooper(), file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Clearing mHandler first stops new log calls from queuing. quitSafely still lets messages
   * already due be handled.
   */
  public void stop() {
    if (mHandler != null) {
      mHandler = null;
    }
    if (mThread != null) {
      mThread.quitSafely();
    }
  }

  public void log(String content) {
    if (mHandler != null) {
      android.util.Log.d(TAG, "Log");
      Message message = mHandler.obtainMessage();
      Bundle bundle = new Bundle();
      bundle.putString("content", content);
      message.setData(bundle);
      mHandler.sendMessage(message);
    }
  }

  /**
   * Empty strings mean no password, so the zip is not encrypted.
   */
  public File share() {
    return share("", "");
  }

  /**
   * startDate and endDate are passed as the appId and pushKey parameters of zipFile. They only
   * feed the zip password and do not filter entries. Returns null if zipping fails.
   */
  public File share(String startDate, String endDate) {
    File zipFile;
    synchronized (FileLog.class) {
      try {
        File dir = getLogStoreDirectory();
        File logFile = new File(dir, LOG_FILE_NAME);
        File lastFile = new File(dir, LOG_LAST_NAME);
        zipFile = new File(dir, LOG_TEMP_NAME);
        if (zipFile.exists()) {
          //noinspection ResultOfMethodCallIgnored
          zipFile.delete();
        }
        // Lists both generations of the log; zipFile skips whichever does not exist.
        File[] files = new File[2];
        files[0] = logFile;
        files[1] = lastFile;
        zipFile(files, zipFile, startDate, endDate);
      } catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    }
    return zipFile;
  }

  /**
   * 产生的zip文件会自动删除先前的文件
   *
   * @param file    文件列表
   * @param toFile  要生成的zip文件
   * @param appId   用于加密zip的字段(一般为appid)
   * @param pushKey 用于加密zip的字段(一般为pushKey)
   * @throws IOException throw ioException
   */
  private void zipFile(File[] file, File toFile, String appId, String pushKey) throws IOException {
    if (file == null || file.length == 0) {
      throw new IOException("File not exist");
    }

    if (toFile.exists()) {
      if (!toFile.delete()) {
        throw new IOException("File not exist");
      }
    }

    //处理安全验证逻辑
    String password = "";
    if (!TextUtils.isEmpty(appId)) {
      password += appId;
    }
    if (!TextUtils.isEmpty(pushKey)) {
      password += pushKey;
    }
    if (!TextUtils.isEmpty(password)) {
      password = MD5Util.md5(password);
    }
    //生成的压缩文件
    ZipParameters parameters = new ZipParameters();
    parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
    //定义压缩级别
    parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
    //设置加密方式
    if (!TextUtils.isEmpty(password)) {
      parameters.setEncryptFiles(true);
      parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
      parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
      parameters.setPassword(password.toCharArray());
    }
    // Only files that exist are added, so a missing app_last.log before the first rollover is
    // simply left out.
    List<File> sources = new ArrayList<>();
    for (File f : file) {
      if (f.exists()) {
        sources.add(f);
      }
    }
    try {
      ZipFile zipFile = new ZipFile(toFile);
      zipFile.addFiles(new ArrayList<>(sources), parameters);
    } catch (Exception e) {
      e.printStackTrace();
      // Any zip4j failure is rethrown as an IOException that carries only the original message.
      throw new IOException(e.getMessage());
    }
  }

  private File getLogStoreDirectory() throws IOException {
    File dir;
    // Uses the external cache when storage is mounted, otherwise the internal cache. Both start
    // and share call this, so they agree on the folder.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      dir = new File(mContext.getExternalCacheDir(), "log");
    } else {
      dir = new File(mContext.getCacheDir(), "log");
    }
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException("Can not create directory");
      }
    }
    return dir;
  }

  private static class LogHandler extends Handler {
    private File file;
    public LogHandler(Looper looper, File file) {
      super(looper);
      this.file = file;
    }

    @Override
    public void handleMessage(Message msg) {
      // The file is checked on every message; if it is gone or not a regular file, the message is
      // dropped.
      if (file.exists() && file.isFile()) {
        android.util.Log.d(TAG, "Handle log");
        String content = msg.getData().getString("content");
        checkFileSize();
        if (!TextUtils.isEmpty(content)) {
          FileWriter writer = null;
          try {
            // The same lock as share, so a zip is not built while a line is being written.
            synchronized (FileLog.class) {
              writer = new FileWriter(file, true);
              writer.write(format(content));
              writer.write("\n");
              writer.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (writer != null) {
              try {
                writer.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          }
        }
      }
    }

    /**
     * Runs before each write, so the rollover happens before the line that would follow the
     * oversized content.
     */
    private void checkFileSize() {
      if (file.exists() && file.isFile()) {
        if (file.length() > MAX_FILE_SIZE) {
          resetLogFile();
        }
      }
    }

    private void resetLogFile() {
      //先删除老名字的老文件,然后重命名当前文件
      Log.d(TAG, "Reset Log File");
      // Renaming onto app_last.log replaces the older generation, so at most two files are kept,
      // roughly twice MAX_FILE_SIZE in total. file keeps its path, so after createNewFile, writes
      // go to a new empty file.
      File lastFile = new File(file.getParent(), LOG_LAST_NAME);
      if (lastFile.exists()) {
        if (!lastFile.delete()) {
          Log.d(TAG, "Delete last file fail");
        }
      }
      if (!file.renameTo(lastFile)) {
        Log.d(TAG, "Rename last file fail");
      }
      try {
        if (!file.createNewFile()) {
          Log.d(TAG, "Create log file fail");
        }
      } catch (Exception e) {
        Log.d(TAG, "Create log file fail");
      }
    }

    private String format(String content) {
      long time = System.currentTimeMillis();
      Date date = new Date(time);
      // Prefix format is month/day hour:minute:second, then the time-zone name, then the content,
      // all joined by colons. No year is included.
      SimpleDateFormat format = new SimpleDateFormat("MM/dd HH:mm:ss", Locale.getDefault());
      String dateString = format.format(date);
      String timeZone = getTimeZone();
      return TextUtils.concat(dateString, ":", timeZone, ":", content).toString();
    }

    private String getTimeZone() {
      // The short standard-time name; daylight time is not reflected.
      return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }
  }


}
