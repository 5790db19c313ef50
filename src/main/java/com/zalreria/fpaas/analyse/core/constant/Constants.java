/*
 * Process-wide settings: fixed SDK name, version and strategy endpoint, a sample strategy JSON,
 * mutable static fields other code reads at request time, and integer codes for query direction,
 * conditions and ordering.
 */
package com.zalreria.fpaas.analyse.core.constant;

import com.zalreria.fpaas.analyse.core.util.UploadStrategyBean;

public class Constants {
    public static final String SDK_NAME = "MonitorStatistics";
    public static final String SDK_VERSION = "1.0.0";

    public static final String uploadStrategyUrl = "http://10.7.19.22:8999/webapi/FPAAS-ANALYSIS/TrackingConfigList/query?version=1.0.0";
    /**
     * Sample strategy reply with batchEvent and realTimeEvent name lists plus onlyWifi, _Return,
     * _TaskId and uploadNum keys; onlyWifi and uploadNum match the defaults below.
     */
    public final static String testUploadJson = "{\"batchEvent\": [\"AppPerformance\", \"AppStart\", \"AppVersionUpdate\", \"UserBehavior\", \"AppCanNotUse\"]," +
                                                  "\"realTimeEvent\": [\"AppClick\", \"AppCrash\", \"AppEnd\", \"AppPageLeave\", \"AppPerformance\", \"AppStart\", \"AppVersionUpdate\", \"UserBehavior\"]," +
                                                  "\"onlyWifi\": \"0\"," +
                                                  "\"_Return\": \"000000\"," +
                                                  "\"_TaskId\": \"209675e255a3408eaeeea083c6071fa7\"," +
                                                  "\"uploadNum\": 50}";



    public static UploadStrategyBean uploadStrategyBeans;

    /**
     * appId, workspaceId and url start empty; FpaasHttpUtil sends them as upload headers and
     * target, so they must be assigned first.
     */
    public static String appId = "";

    public static String workspaceId = "";

    public static String url = "";

    public static String batchEvent = "";

    public static String realTimeEvent = "";

    public static String onlyWifi = "0";

    public static int uploadNum = 50;

    public static final int QUERY_DATA_NEXT = 1;

    public static final int QUERY_DATA_LAST = 2;

    // 且
    public static final int AND = 1;
    // 或
    public static final int OR = 2;
    // AND like
    public static final int AND_LIKE = 3;
    // AND in
    public static final int AND_IN = 4;

    /**
     * Sort codes 5 and 6 do not collide with the condition codes 1 to 4.
     */
    public static final int ORDER_BY_DESC = 5;

    public static final int ORDER_BY_ASC = 6;
}
