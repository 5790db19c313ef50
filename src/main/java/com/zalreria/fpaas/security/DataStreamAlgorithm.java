/*
 * Names the two transport algorithms; DataStream uses them as its default and as its canonical
 * spellings.
 */
package com.zalreria.fpaas.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 此注解用于标注相关方法传递的参数类型为传输加密所用的算法.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DataStreamAlgorithm{
    String RSA = "RSA";
    String SM2 = "SM2";
}
