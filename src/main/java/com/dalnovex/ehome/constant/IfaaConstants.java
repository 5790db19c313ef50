/*
 * Holds a request code and key strings shared by IFAA-related code; the fields are public static
 * but not final, so any code can reassign them.
 */
package com.dalnovex.ehome.constant;

public class IfaaConstants
{

    public static int ACTIVITY_REQUEST_CODE = 1;
    public static String ACTIVITY_RESPONSE_CODE = "code";
    public static String ACTIVITY_RESPONSE_MSG = "msg";

    //ifaa used
    public static String IFAA_KEY_IS_REGISTER_VIEW = "IFAA_IS_REGISTER_VIEW";
    public static String IFAA_KEY_USER_ID = "IFAA_USER_ID";
    public static String IFAA_KEY_TRANSACTION_TYPE = "IFAA_TRANSACTION_TYPE";
    public static String IFAA_KEY_MAX_AUTH_NUM = "IFAA_MAX_AUTH_NUM";

}
