/*
 * Holds regex checks for all-digit strings and URL schemes, plus a class test for primitives,
 * their wrappers and String.
 */
package com.ju.lib.datareportV2.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    //正则表达式 只包含数字
    private static final String DIGIT_REGEX = "\\d+";
    private static final String URL_REGEX = "^(http(s)?|ftp|file)://.*$";

    /**
     * Each pattern is compiled on first use and reused afterwards.
     */
    private static Pattern numberPattern;
    private static Pattern urlPattern;

    private RegexUtils() {
        // Throwing here makes even reflective construction fail.
        throw new ExceptionInInitializerError("RegexUtils can't and needn't be newly constructed!");
    }

    /**
     * 描述:判断字符串是否全都是数字
     */
    public static boolean isAllNumber(String str) {
        if (numberPattern == null) {
            numberPattern = Pattern.compile(DIGIT_REGEX);
        }

        Matcher isNum = numberPattern.matcher(str);
        // matches() requires the whole string to be digits: "123" is true, while "12a" and "" are
        // false.
        return isNum.matches();
    }

    /**
     * 是否是基本数据类型
     */
    public static boolean isPrimitiveType(Class<?> clazz) {
        if (clazz == null) {
            return false;
        }

        if (clazz.isPrimitive()) {
            return true;
        }
        // Boxed wrappers and String count as primitive here; Void does not.
        if (clazz == Integer.class
                || clazz == Double.class
                || clazz == Boolean.class
                || clazz == Float.class
                || clazz == Long.class
                || clazz == Short.class
                || clazz == Character.class
                || clazz == String.class
                || clazz == Byte.class) {
            return true;
        }

        return false;
    }

    /**
     * 判断合格的 url
     */
    public static boolean isUrlValid(String url) {
        if(NullUtils.isEmpty(url)) {
            return false;
        }
        if (urlPattern == null) {
            urlPattern = Pattern.compile(URL_REGEX);
        }
        Matcher matcher = urlPattern.matcher(url);
        return matcher.matches();
    }
}
