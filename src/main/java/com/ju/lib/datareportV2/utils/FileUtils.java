/*
 * Wraps java.io file handling for the report library: creating files with their parent
 * directories, existence checks, deletion, reading text as lines or as one string, and writing or
 * appending a string. Reading and writing use the charset from ReportUtils.getCharsetUft8().
 * Failures are logged and turned into return values (false, an empty list or string, or the
 * unchanged File) rather than thrown, so callers check results. writeStringToFile relies on
 * createNewFile to make the target and then checks that it really exists before opening it.
 */
package com.ju.lib.datareportV2.utils;

import android.os.Environment;
import android.util.Log;

import com.ju.lib.datareportV2.util.SystemUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 *
 */
public class FileUtils {
  public static final String TAG = FileUtils.class.getSimpleName();
  /**
   * 日志前缀
   */
  public static final String APPEND_PREFIX = "###";

  /**
   * Returns the same File whether creation succeeded or not, and an existing file untouched; only
   * null input gives null, so callers must check existence afterwards.
   */
  public static File createNewFile(File file) {
    if (file == null) {
      Log.e(TAG, "createNewFile() -> null file!");
      return null;
    }
    if (file.exists()) {
      Log.e(TAG, "createNewFile() -> file = " + file.getAbsolutePath() + " already exist!");
      return file;
    }

    // create file and parent directory if not exists
    boolean result = false;
    try {
      // Parent directories are made first because File.createNewFile throws an IOException when
      // the parent is missing.
      createNewFileDir(file.getParentFile());
      result = file.createNewFile();
    } catch (IOException e) {
      Log.e(TAG, "createNewFile() fail -> " + e.getMessage());
    }
    Log.e(TAG, "createNewFile() " + (result ? "success" : "fail") + " -> file = "
        + file.getAbsolutePath());
    return file;
  }

  public static boolean createNewFileDir(File fileDir) {
    if (fileDir == null) {
      Log.e(TAG, "createNewFileDir() fail -> fileDir is null!");
      return false;
    }
    if (fileDir.exists()) {
      Log.w(TAG,
          "createNewFileDir() return -> existing fileDir = " + fileDir.getAbsolutePath());
      return true;
    }

    // mkdirs creates each missing ancestor; false means the directory could not be made.
    boolean success = fileDir.mkdirs();
    Log.w(TAG, "createNewFileDir() " + (success ? "success" : "fail") + " -> fileDir = "
        + (fileDir == null ? "null" : fileDir.getAbsolutePath()));
    return success;
  }

  public static boolean isFileDirExist(File dir) {
    if (dir == null) {
      return false;
    }
    return dir.isDirectory() && dir.exists();
  }

  public static boolean isFileExist(File file) {
    if (file == null) {
      return false;
    }
    return file.isFile() && file.exists();
  }

  public static boolean isFileNotExist(File file) {
    return !isFileExist(file);
  }

  public static void deleteFiles(List<File> files) {
    if (NullUtils.isCollectionEmpty(files)) {
      return;
    }

    for (File file : files) {
      deleteFile(file);
    }
  }

  /**
   * A null or missing file returns false without calling delete; a directory is removed only if
   * File.delete accepts it, which needs it to be empty.
   */
  public static boolean deleteFile(File file) {
    if (file == null || !file.exists()) {
      Log.w(TAG, "delete()  fail ->file=" + (file == null ? "null" : file.getAbsolutePath()));
      return false;
    }
    final boolean delete = file.delete();
    Log.v(TAG, "delete()" + (delete ? "success" : "fail") + "->file ="
        + (file == null ? "null" : file.getAbsolutePath()));
    return delete;
  }

  /**
   * Lines are kept without their terminators. On any failure, including a null or missing file,
   * the lines read so far are returned, so an empty list can mean an empty file or an error.
   */
  public static List<String> readAllLines(File file) {
    List<String> dataList = new ArrayList<>();

    try (BufferedReader bufferedReader = new BufferedReader(
        new InputStreamReader(new FileInputStream(file), ReportUtils.getCharsetUft8()))) {
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        dataList.add(line);
      }
    } catch (Exception e) {
      LogReportUtils.e(TAG, APPEND_PREFIX, "readAllLines() fail", "->",
          "exception =", e);
    }

    return dataList;
  }

  /**
   * Read the contents of the file as a String.
   *
   * @return the contents of the file as a String, or an empty string on failure
   */
  public static String readString(File file) {
    StringBuilder builder = new StringBuilder();

    // Unlike readAllLines, a missing file is checked up front and reported with a warning.
    if (!isFileExist(file)) {
      Log.w(TAG, "readFileToString() fail -> file = "
          + (file == null ? "" : file.getAbsolutePath()) + " not exists!");
      return "";
    }

    try (BufferedReader bufferedReader = new BufferedReader(
        new InputStreamReader(new FileInputStream(file), ReportUtils.getCharsetUft8()))) {
      String line;
      // Each line, the last included, is followed by SystemUtils.LINE_SEPARATOR, so lines "a" and
      // "b" become "a" + sep + "b" + sep, whatever endings the file used.
      while ((line = bufferedReader.readLine()) != null) {
        builder.append(line);
        builder.append(SystemUtils.LINE_SEPARATOR);
      }
    } catch (Exception e) {
      LogReportUtils.e(TAG, APPEND_PREFIX, "readFileToString() fail", "->",
          "exception =", e);
      // Partial content is discarded on error, so the result is either the whole text or empty.
      return "";
    }

    return builder.toString();
  }

  public static boolean writeStringToFile(String toWrite, File file, boolean append) {
    // Null or empty data is rejected before any file is created.
    if (NullUtils.isEmpty(toWrite)) {
      LogReportUtils.e(TAG, APPEND_PREFIX, "writeStringToFile() fail -> data empty!");
      return false;
    }

    file = createNewFile(file);
    if (FileUtils.isFileNotExist(file)) {
      LogReportUtils.e(TAG, APPEND_PREFIX, "writeStringToFile() fail", "->",
          "file not exists!", "->", file);
      return false;
    }

    boolean success = false;
    try {
      // append chooses between adding to the end and truncating the file first.
      try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(file, append), ReportUtils.getCharsetUft8()))) {
        bufferedWriter.append(toWrite);
      }
      // Set only after the writer has closed, so a failure while flushing on close also counts as
      // failure.
      success = true;
    } catch (Exception e) {
      LogReportUtils.e(TAG, APPEND_PREFIX, "writeStringToFile() fail", "->",
          "Exception =", e);
    }
    LogReportUtils.d(TAG, APPEND_PREFIX, "writeStringToFile() " + (success ? "successfully" : "fail"), "->",
        "file =", file);
    return success;
  }

  public static File getSdRootDir() {
    // Returns the external storage root as the platform reports it; no existence or permission
    // check is made here.
    File sdDir = Environment.getExternalStorageDirectory();
    LogReportUtils.d(TAG, APPEND_PREFIX, "getSdRootDir() -> file =", sdDir);
    return sdDir;
  }
}
