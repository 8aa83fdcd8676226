/*
 * Sends messages to logcat at four levels and can also append them to a text file. Every path
 * first turns its parts into one string with join().
 */
package com.ju.lib.utils.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat output for the base libraries. The parts of a message are joined as they are, so callers
 * put their own separators in, e.g. LogUtil.i(TAG, "size=", 3) logs "size=3".
 */
public class LogUtil {

    /**
     * The name is resolved against the external storage directory on every toFile() call.
     */
    private static final String LOG_FILE_NAME = "ju_log.txt";

    private LogUtil() {
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void i(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void w(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void e(String tag, Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * 写日志到文件: appends one line "time tag: message" to ju_log.txt in the external storage
     * directory. A failed write is logged to logcat and the line is lost.
     */
    public static synchronized void toFile(String tag, Object... parts) {
        // toFile() is synchronized on LogUtil, so within this process concurrent calls write whole
        // lines one after another. A fresh formatter is made each time, because SimpleDateFormat
        // keeps mutable state.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        File logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE_NAME);
        // Append mode adds to the file instead of truncating it. The try-with-resources block
        // closes the writer even when write() fails.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + join(parts) + "\n");
        } catch (IOException e) {
            Log.w(tag, "write log file fail: " + e);
        }
    }

    /**
     * A null parts array gives an empty string. A null element is appended as "null", as
     * StringBuilder.append does.
     */
    private static String join(Object... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                builder.append(part);
            }
        }
        return builder.toString();
    }
}
