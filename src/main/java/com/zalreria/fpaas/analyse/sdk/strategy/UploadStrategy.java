package com.zalreria.fpaas.analyse.sdk.strategy;

/*
 *      上报策略
 * */
public enum UploadStrategy {

    /**
     * Every strategy keeps records locally; they differ only in when, or whether, records are
     * uploaded.
     */
    LOCAL,     //只在本地存储

    APP_LAUNCH, //本地存储并在打开APP的时候上报

    INTERNET,//本地存储并通过网络实时上报
}
