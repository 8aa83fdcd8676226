/*
 * Wraps LoganSquare JSON parsing and serialization in static helpers that never throw the
 * library's IOException and return null instead. Every method follows the same path: check the
 * inputs for null, open a trace section, time the LoganSquare call, log the elapsed milliseconds
 * at debug level, and close the trace section in a finally block. Parse failures are logged as
 * errors with a shared failure code; serialize failures only print a stack trace.
 */
package com.ju.lib.utils.jsonxml;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.ju.lib.utils.log.LogUtil;
import com.ju.lib.utils.trace.TraceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class JsonUtil {

    /**
     * Holds failure codes built by joining a fixed prefix with a per-case suffix.
     */
    public final static class DataJsonFailCode{
        /**
         * The prefix "005" joined with "020" yields "005020", the code every parse method reports
         * on IOException.
         */
        private static final String DATAJSON = "005";
        //策略模型FilterData json解析失败
        public final static String JSON_FILTER = DATAJSON + "020";
    }

    private static final String TAG = "JsonUtil";

    /**
     * Reads one object of the given class from a stream, or returns null if either argument is
     * null or parsing fails.
     */
    public static <E> E parse(InputStream is, Class<E> jsonObjectClass) {
        // The null check comes before TraceUtil.begin, so null input opens no trace section and
        // needs no matching end.
        if ((is != null) && (jsonObjectClass != null)) {
            try {
                TraceUtil.begin("JsonUtil-parse1");
                long start = System.currentTimeMillis();
                E e = LoganSquare.parse(is, jsonObjectClass);
                // The logged duration is wall-clock milliseconds; for example, a start of 1000 and
                // an end of 1012 logs 12.
                LogUtil.d(TAG, "parse(InputStream is, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                // The error goes out under the same tag and code as the other parse methods, so
                // the log alone does not tell which overload failed.
                LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
            } finally {
                // This runs on success and after a caught IOException, so every begin inside the
                // try gets exactly one end.
                TraceUtil.end();
            }
        }
        // Callers cannot tell a null argument from a parse failure, since both end here.
        return null;
    }

    /**
     * Same flow as the stream overload, but it reads from an in-memory string and uses its own
     * trace label.
     */
    public static <E> E parse(String jsonString, Class<E> jsonObjectClass) {
        if ((jsonString != null) && (jsonObjectClass != null)) {
            try {
                TraceUtil.begin("JsonUtil-parse2");
                long start = System.currentTimeMillis();
                E e = LoganSquare.parse(jsonString, jsonObjectClass);
                LogUtil.d(TAG, "parse(String jsonString, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }


    /**
     * Parses a JSON array into a list of the given element class; returns null on null input or
     * IOException.
     */
    public static <E> List<E> parseList(String jsonString, Class<E> jsonObjectClass) {
        if ((jsonString != null) && (jsonObjectClass != null)) {
            try {
                TraceUtil.begin("JsonUtil-parseList1");
                long start = System.currentTimeMillis();
                List<E> e = LoganSquare.parseList(jsonString, jsonObjectClass);
                LogUtil.d(TAG, "parseList(String jsonString, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }

    /**
     * Parses a JSON object into a string-keyed map whose values are read as the given class.
     */
    public static <E> Map<String, E> parseMap(String jsonString, Class<E> jsonObjectClass) {
        if ((jsonString != null) && (jsonObjectClass != null)) {
            try {
                TraceUtil.begin("JsonUtil-parseMap1");
                long start = System.currentTimeMillis();
                Map<String, E> e = LoganSquare.parseMap(jsonString, jsonObjectClass);
                LogUtil.d(TAG, "parseMap(String jsonString, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }

    /**
     * Handles generic target types through ParameterizedType, which a plain Class cannot describe.
     */
    public static <E> E parse(String jsonString, ParameterizedType<E> jsonObjectType) {
        if ((jsonString != null) && (jsonObjectType != null)) {
            try {
                TraceUtil.begin("JsonUtil-parse3");
                long start = System.currentTimeMillis();
                E e = LoganSquare.parse(jsonString, jsonObjectType);
                LogUtil.d(TAG, "parse(String jsonString, ParameterizedType<E> jsonObjectType), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "JSONException parseFilterData", DataJsonFailCode.JSON_FILTER, e);
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }

    /**
     * Returns null for a null object, for an IOException and for a NullPointerException raised
     * during serialization. No error is logged; only the stack trace is printed.
     */
    public static <E> String serialize(E object) {
        if (object == null) {
            return null;
        }
        try {
            TraceUtil.begin("JsonUtil-serialize");
            long start = System.currentTimeMillis();
            String e = LoganSquare.serialize(object);
            LogUtil.d(TAG, "serialize(E object), duration : ", (System.currentTimeMillis() - start));
            return e;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            TraceUtil.end();
        }
        return null;
    }

    /**
     * Serializes a list with an explicit element class; null list or class gives null.
     */
    public static <E> String serialize(List<E> list, Class<E> jsonObjectClass) {
        if ((list != null) && (jsonObjectClass != null)) {
            try {
                // All serialize overloads share one trace label, so trace output does not tell
                // them apart.
                TraceUtil.begin("JsonUtil-serialize");
                long start = System.currentTimeMillis();
                String e = LoganSquare.serialize(list, jsonObjectClass);
                LogUtil.d(TAG, "serialize(List<E> list, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }

    /**
     * Serializes a string-keyed map whose values are written as the given class.
     */
    public static <E> String serialize(Map<String, E> map, Class<E> jsonObjectClass) {
        if ((map != null) && (jsonObjectClass != null)) {
            try {
                TraceUtil.begin("JsonUtil-serialize");
                long start = System.currentTimeMillis();
                String e = LoganSquare.serialize(map, jsonObjectClass);
                LogUtil.d(TAG, "serialize(Map<String, E> map, Class<E> jsonObjectClass), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }

    /**
     * Serializes an object whose generic type is given by ParameterizedType. Like the other
     * serialize methods, it returns null on failure after printing the stack trace.
     */
    public static <E> String serialize(E object, ParameterizedType<E> parameterizedType) {
        if ((object != null) && (parameterizedType != null)) {
            try {
                TraceUtil.begin("JsonUtil-serialize");
                long start = System.currentTimeMillis();
                String e = LoganSquare.serialize(object, parameterizedType);
                LogUtil.d(TAG, "serialize(E object, ParameterizedType<E> parameterizedType), duration : ", (System.currentTimeMillis() - start));
                return e;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                TraceUtil.end();
            }
        }
        return null;
    }
}
