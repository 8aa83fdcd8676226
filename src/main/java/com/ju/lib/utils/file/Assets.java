/*
 * Loads text and objects bundled in the app's assets and keeps a copy in a cache subdirectory so
 * later reads skip the assets. readObject first checks the cache: the first check in the process
 * compares the app's version code with the one stored in shared preferences and wipes the cache
 * directory when they differ. It then reads the cached file as a Parcelable snapshot or as JSON;
 * otherwise it parses the asset's JSON, writes it to the cache and records the current version.
 * The path helpers share one lazily set directory. Separate helpers list matching asset names and
 * copy an asset to a given path.
 */
package com.ju.lib.utils.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Parcelable;

import com.ju.lib.utils.base.JuPlatException;
import com.ju.lib.utils.base.persistence.ParcelablePersistence;
import com.ju.lib.utils.jsonxml.JsonUtil;
import com.ju.lib.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 读取asset文件，并缓存到cache目录<br/>
 */
public class Assets {

    private static final String TAG = "Assets";

    /**
     * Appended to the app cache directory, so all cached files live under "<cacheDir>/assets".
     */
    private static final String ASSETS_CACHE_DIR = "/assets";

    private static final String CACHE_VERSION_FILE_NAME = "assets_version";
    private static final String CACHE_VERSION = "version";
    /**
     * Returned when no version has been stored yet.
     */
    private static final int DEFAULT_VERSION = -1;

    /**
     * Chooses the cache format: Parcelable types are stored as a Parcelable snapshot, Serializable
     * types as the raw JSON text, and Other is rejected by readObject.
     */
    enum ParentClassType {
        Serializable, Parcelable, Other
    }

    /**
     * cache目录路径
     */
    private static String sCacheDirPath = null;
    /**
     * 只检查一次版本信息
     */
    private static boolean checkVersion = false;

    /**
     * 基于Context获取cache目录路径
     * 
     * @param context
     * @return cache目录
     */
    private static synchronized String getCacheDir(Context context) {
        // Set from the first Context seen and reused for all later calls, even if they pass a
        // different Context.
        if (sCacheDirPath == null) {
            sCacheDirPath = context.getCacheDir() + "";
        }
        return sCacheDirPath + ASSETS_CACHE_DIR;
    }

    /**
     * 基于Context和jsonFile名称获取cache目录的jsonFile路径
     * 
     * @param context
     * @param jsonFile
     * @return cache目录的jsonFile路径
     */
    private static synchronized String getCacheFilePath(Context context, String jsonFile) {
        if (sCacheDirPath == null) {
            sCacheDirPath = context.getCacheDir() + "";
        }
        return sCacheDirPath + ASSETS_CACHE_DIR + File.separator + jsonFile;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // Mode 0 is the private mode, so only this app can read the stored version.
        return context.getSharedPreferences(CACHE_VERSION_FILE_NAME, 0);
    }

    private static int readCacheVersion(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        int cacheVersion = preferences.getInt(CACHE_VERSION, DEFAULT_VERSION);
        return cacheVersion;
    }

    private static boolean writeCacheVersion(Context context, int versionCode) {
        boolean ret = false;
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously and reports whether the write succeeded.
        ret = editor.putInt(CACHE_VERSION, versionCode).commit();
        return ret;
    }


    /**
     * Only the first call per process compares versions. On a mismatch it deletes the whole cache
     * directory and returns false, so that call falls back to the assets. Later calls skip the
     * comparison and rely on the file check alone.
     */
    private static boolean checkCacheValid(Context context, String cacheFilePath) throws JuPlatException {
        boolean ret = false;
        if (checkVersion == false) {
            long start = System.currentTimeMillis();

            // 获取包的当前版本
            int packageVersion = com.ju.lib.utils.system.Package.getVersionCode(context);
            int cacheVersion = readCacheVersion(context);
            LogUtil.d(TAG, "checkCacheValid(), packageVersion ", packageVersion, ", cacheVersion : ", cacheVersion);
            if (packageVersion == cacheVersion) {
                ret = true;
            } else {
                // 删除老缓存数据
                File cacheDir = new File(getCacheDir(context));
                if (cacheDir.exists()) {
                    LogUtil.d(TAG, "checkCacheValid(), delete ", cacheDir.getPath());
                    FileProcess.deleteFileOrDirectory(cacheDir);
                }
            }

            // Set even after a mismatch, so later calls accept files written after the wipe.
            checkVersion = true;
            LogUtil.d(TAG, "checkCacheValid(Context context, String cachePath), duration : ",
                    (System.currentTimeMillis() - start));
        } else {
            ret = true;
        }

        LogUtil.d(TAG, "checkCacheValid(), ret : ", ret);
        // A version match alone is not enough; the specific file must also exist, be a regular
        // file and be non-empty.
        return ret && cacheFileIsValid(cacheFilePath);
    }

    private static boolean cacheFileIsValid(String cacheFilePath) {
        boolean ret = false;
        // 判断缓存文件是否存在
        File file = new File(cacheFilePath);
        if (file.exists() == false) {
            return ret;
        }

        // 判断是否是文件类型
        if (file.isFile() == false) {
            return ret;
        }

        // 判断文件长度
        if (file.length() <= 0) {
            return ret;
        }

        ret = true;
        return ret;
    }

    /**
     * Records the current version code so that the first check in the next process finds a match.
     */
    private static void updateCacheVersion(Context context) {
        int packageVersion = com.ju.lib.utils.system.Package.getVersionCode(context);
        writeCacheVersion(context, packageVersion);
    }

    /**
     * 从asset读取json文件
     * 
     * @param context
     * @param fileName
     * @return json内容
     */
    public static synchronized String getFromAssets(Context context, String fileName) {
        // Returns null for a null context, and also when reading fails, because the checked
        // exception is swallowed here.
        if (context == null) {
            return null;
        }

        try {
            return getFromAssets(context.getAssets(), fileName);
        } catch (JuPlatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从asset读取json文件
     * 
     * @param assetManager
     * @param fileName
     * @return json内容
     */
    public static synchronized String getFromAssets(AssetManager assetManager, String fileName) throws JuPlatException {
        if (assetManager == null || fileName == null) {
            throw new JuPlatException(0, "param is invalid");
        }

        long start = System.currentTimeMillis();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStreamReader = new InputStreamReader(assetManager.open(fileName), "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuffer buffer = new StringBuffer();
            String line = "";
            // readLine strips line terminators, so the lines are joined with no separator; JSON
            // still parses, but multi-line text loses its breaks.
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
            }
            String json = buffer.toString();
            LogUtil.d(TAG, "getFromAssets(AssetManager assetManager, String fileName), fileName : ", fileName,
                    ", duration : ", (System.currentTimeMillis() - start));
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 从本地存储读取object。依此按照如下顺序 ：<br/>
     * 1、readFromFile<br/>
     * 2、getFromAsset<br/>
     * 3、svae to file<br/>
     * 建议以assets目录的json文件为最终文件，同时Object需要实现 Serializable 接口 <br/>
     * Serializable <br/>
     * 直接将JsonString存储到文件中<br/>
     * 
     * @param context
     * @param jsonFile
     * @param classOfT
     *                Object的Class
     * @return
     */
    public static synchronized <T> T readObject(Context context, String jsonFile, Class<T> classOfT)
            throws JuPlatException {
        if (context == null || jsonFile == null || classOfT == null) {
            throw new JuPlatException(0, "readObject() param is null");
        }
        long start = System.currentTimeMillis();
        Object object = null;
        // The type is decided up front so the same format is used for reading and writing this
        // cache file.
        ParentClassType dataType = getParentClassType(classOfT);
        String cacheFilePath = getCacheFilePath(context, jsonFile);
        // Stage 1
        if (checkCacheValid(context, cacheFilePath)) {
            LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT) cache is valid fileName :",
                    jsonFile);
            switch (dataType) {
                case Parcelable:
                    // The target class's own class loader is used to rebuild the Parcelable.
                    object = new ParcelablePersistence().read(cacheFilePath, classOfT.getClassLoader());
                    break;
                case Serializable:
                    String jsonString = FileProcess.readFromFile(cacheFilePath);
                    object = JsonUtil.parse(jsonString, classOfT);
                    break;
                default:
                    throw new JuPlatException(0, "readObject() classOfT is invalid");
            }
        }

        // Also reached when the cache was valid but reading it produced null, so an unreadable
        // cache file is regenerated from the asset.
        if (object == null) {
            LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT) cache invalid fileName :",
                    jsonFile);
            // Stage 2
            String jsonString = getFromAssets(context, jsonFile);
            if (jsonString == null) {
                return null;
            }
            object = JsonUtil.parse(jsonString, classOfT);
            if (object == null) {
                return null;
            }
            // A Parcelable snapshot records the version only if the write succeeded, while
            // Serializable JSON text records it regardless of the save result.
            switch (dataType) {
                case Parcelable:
                    // Stage 3
                    boolean ret = new ParcelablePersistence().write(cacheFilePath, object);
                    if (ret) {
                        updateCacheVersion(context);
                    }
                    break;
                case Serializable:
                    FileProcess.saveObjectToFile(jsonString, cacheFilePath);
                    updateCacheVersion(context);
                    break;
                default:
                    // An Other type reaches this only after its asset JSON has been parsed,
                    // because the cache stage is skipped when the cache is not valid.
                    throw new JuPlatException(0, "readObject() classOfT is invalid");
            }
        }
        LogUtil.d(TAG, "readObject(Context context, String fileName, Class<T> classOfT)  fileName : ", jsonFile,
                ", type : ", dataType, ", duration : ", (System.currentTimeMillis() - start));
        // Unchecked cast; JsonUtil.parse and the Parcelable read are relied on to return an
        // instance of classOfT.
        return (T) object;
    }

    private final static ParentClassType getParentClassType(Class classOfT) {
        ParentClassType type = ParentClassType.Other;
        // Parcelable is tested first, so a class that implements both interfaces is treated as
        // Parcelable.
        if (Parcelable.class.isAssignableFrom(classOfT)) {
            type = ParentClassType.Parcelable;
        } else if (Serializable.class.isAssignableFrom(classOfT)) {
            type = ParentClassType.Serializable;
        }
        return type;
    }

    /**
     * 获取所有名字匹配的文件名<br/>
     * 
     * @param context
     * @param path
     *            assets下的目录路径
     * @param matchingWord
     *            匹配词为null或者""，那么输出全部, 否则输出所有文件名包含匹配词的文件
     * @return
     */
    public static List<String> getAssetsMatchingItems(Context context, String path, String matchingWord) {
        if (context == null) {
            return null;
        }

        try {
            return getAssetsMatchingItems(context.getAssets(), path, matchingWord);
        } catch (JuPlatException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有名字匹配的文件名<br/>
     * 
     * @param assetManager
     * @param path
     * @param matchingWord
     * @return
     */
    public static List<String> getAssetsMatchingItems(AssetManager assetManager, String path, String matchingWord)
            throws JuPlatException {
        LogUtil.i(TAG, "getAssetsMatchingItems(), path : ", path, ", matchingWord : ", matchingWord);
        // A null path throws; an empty or missing directory listing returns null rather than an
        // empty list.
        if (assetManager == null || path == null) {
            throw new JuPlatException(0, "param is invalid");
        }
        List<String> ret = null;
        try {
            String[] list = assetManager.list(path);
            if (list == null || list.length == 0) {
                LogUtil.i(TAG, "getAssetsMatchingItems(), ret is null");
                return null;
            }

            if (matchingWord == null || "".equals(matchingWord)) {
                LogUtil.d(TAG, "getAssetsMatchingItems(), length : ", list.length);
                // Returns a fixed-size list backed by the array, whereas the filtered branch
                // returns a mutable ArrayList.
                return Arrays.asList(list);
            }

            ret = new ArrayList<String>();
            for (int i = 0; i < list.length; i++) {

                // This is a case-sensitive substring match; for example, "json" keeps "a.json" but
                // not "A.JSON".
                if (list[i].contains(matchingWord)) {
                    ret.add(list[i]);
                }
            }
        } catch (IOException e) {
            // A listing failure leaves ret null, so the caller gets null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 拷贝assets下的文件到应用内部存储区
     * 
     * @param context
     * @param fileName
     *            assets下的文件名称
     * @param filePath
     *            应用内部存储的全路径
     */
    public static void copyFileToDataDir(Context context, String fileName, String filePath) {

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            /*
             * 先检查文件是否存在
             */
            File file = new File(filePath);
            // Missing parent directories are created, and an existing file is deleted and
            // recreated so the copy starts from an empty file.
            if (!file.exists()) {

                // 首先需要判定文件路径是否存在
                File aimDir = new File(file.getParent());
                aimDir.mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();

            is = context.getAssets().open(fileName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int count = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the asset.
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fos.flush();

        } catch (Exception e) {
            // Failures are only printed, so the caller is not told whether the copy completed.
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();

                if (fos != null)
                    fos.close();

            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

}
