package com.zalreria.fpaas.analyse.core.util;

import android.database.DatabaseUtils;

import java.util.Map;

/**
 * Builds the SQL tails that the DAOs append to their statements. Every value is quoted and
 * escaped; column names come from the SDK's own code.
 */
public class SQLUtils {

    /**
     * " AND col = 'v' ..." then " ORDER BY col ASC"; "" for a map that holds only SET values.
     */
    public static String spliceSQL(ParamMap paramMap) {
        StringBuilder sb = new StringBuilder(spliceQueryParamMap(paramMap));
        String separator = " ORDER BY ";
        for (String column : paramMap.getOrderAscList()) {
            sb.append(separator).append(column).append(" ASC");
            separator = ", ";
        }
        return sb.toString();
    }

    /**
     * The conditions alone, for "DELETE ... WHERE 1 = 1".
     */
    public static String spliceQueryParamMap(ParamMap paramMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : paramMap.getAndMap().entrySet()) {
            sb.append(" AND ").append(entry.getKey()).append(" = ").append(quote(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * "col = 'v', col2 = 'v2'" for "UPDATE ... SET".
     */
    public static String spliceUpdateParamMap(ParamMap paramMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : paramMap.getUpdateMap().entrySet()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(entry.getKey()).append(" = ").append(quote(entry.getValue()));
        }
        return sb.toString();
    }

    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
