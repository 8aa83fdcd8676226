/*
 * Builds the set of valid report types by reflecting over ReporterType's public static final int
 * constants, leaving out DEFAULT. It caches that set for membership and count queries.
 * getReportTypes is synchronized and builds the set only on its first call. isReportType and
 * getReportTypeCount catch IllegalAccessException and fall back to false and 0. getReportType
 * reads a type from the first character of a string without checking it against the set.
 */
package com.zalmevik.datareport.apt_annotation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

public class InnerReporterUtils {
    private static Set<Integer> reportTypes;

    private InnerReporterUtils() {
        // Throwing here makes even reflective instantiation fail.
        throw new ExceptionInInitializerError("ReportUtils is a util class,can't and no need to be instantiated!");
    }

    /**
     * @return all valid types
     * @throws IllegalAccessException report type can't be obtained, will throws IllegalAccessException.
     */
    public static synchronized Set<Integer> getReportTypes() throws IllegalAccessException {
        if (null != reportTypes) {
            return reportTypes;
        }

        Field[] fields = ReporterType.class.getFields();
        // With the current constants EXCEPTION 0, DEBUG 1, BUSINESS 2 and HEARTBEAT 3, the set
        // becomes {0, 1, 2, 3}, and getReportTypeCount returns 4.
        reportTypes = new HashSet<>(fields.length);
        for (Field field : fields) {
            if (int.class == field.getType()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers)
                        && Modifier.isStatic(modifiers)
                        && Modifier.isFinal(modifiers)) {
                    // Static fields are read with a null receiver, and the int is boxed to
                    // Integer.
                    Integer reportType = (Integer) field.get(null);
                    // filter -1
                    if (null != reportType && ReporterType.DEFAULT != reportType) {
                        reportTypes.add(reportType);
                    }
                }
            }
        }
        return reportTypes;
    }

    /**
     * @return true represents the valid type;otherwise false
     */
    public static boolean isReportType(int type) {
        boolean result = false;
        try {
            Set<Integer> reportTypes = getReportTypes();
            // For example, 2 gives true, while -1 (DEFAULT) and 7 give false.
            result = reportTypes.contains(type);
        } catch (IllegalAccessException e) {
            System.out.println("isReportType() -> IllegalAccessException = " + e.getMessage());
        }
        return result;
    }

    /**
     * @return the number of report types
     */
    public static int getReportTypeCount() {
        int count = 0;
        try {
            Set<Integer> reportTypes = getReportTypes();
            count = reportTypes.size();
        } catch (IllegalAccessException e) {
            String exceptionMessage = e.getMessage();
            if (null == exceptionMessage) {
                exceptionMessage = "unknown exception!";
            }
            System.out.println("getReportTypeCount() -> IllegalAccessException = " + exceptionMessage);
        }
        return count;
    }

    public static int getReportType(String markString) {
        int type = ReporterType.DEFAULT;
        if (null == markString
                || "".equals(markString)) {
            return type;
        }

        try {
            // the first character holds the report type
            String markSubString = markString.substring(0, 1);
            type = Integer.parseInt(markSubString);
        } catch (Exception e) {
            // do nothing
        }
        return type;
    }
}
