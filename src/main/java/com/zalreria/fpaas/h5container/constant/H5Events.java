/*
 * Names of the services an H5 page can invoke, one constant per service, matched as plain strings.
 */
package com.zalreria.fpaas.h5container.constant;

public class H5Events {

    // 启动应用
    public static final String SERVICE_START_APP = "startApp";
    // 获取应用启动参数
    public static final String SERVICE_GET_STARTUP_PARAMS = "getStartupParams";
    // 当前页面跳转至同一应用的另一页面
    public static final String SERVICE_PUSH_WINDOW = "pushWindow";
    // 当前页面退出，返回至应用中上一个页面。
    public static final String SERVICE_POP_WINDOW = "popWindow";
    // 当前页面退出，返回至应用中指定页面。
    public static final String SERVICE_POP_TO = "popTo";
    // 当前页面退出，返回至应用的首页
    public static final String SERVICE_POP_TO_ROOT = "popToRoot";
    // 退出应用
    public static final String SERVICE_EXIT_APP = "exitApp";
    // 设置页面的标题内容
    public static final String SERVICE_SET_TITLE = "setTitle";
    // 设置页面的标题颜色
    public static final String SERVICE_SET_TITLE_COLOR = "setTitleColor";
    /**
     * 设置透明标题空出来的高度
     */
    public static final String SERVICE_SET_TRANSPARENTTITLE_HEIGHT = "setStopTransparentTitleHeight";
    /**
     * 设置标题右边按钮
     */
    public static final String SERVICE_SET_OPTION_MENU = "setOptionMenu";

}
