/*
 * Base for asynchronous request callbacks: on construction it stores in mType the type argument a
 * concrete subclass gives BaseCallBack, then reports outcomes through onError or onSuccess.
 */
package com.zalreria.fpaas.analyse.core;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class BaseCallBack<T> {

    public Type mType;


    public BaseCallBack() {
        // getClass() is the runtime subclass, so only its direct superclass declaration is read.
        mType = getSuperclassTypeParameter(getClass());
    }

    /**
     * 获取父类类型
     *
     * @param subclass 子类
     * @return 父类Type
     */
    public static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        // A raw subclass, such as new BaseCallBack() {...}, has a plain Class superclass, so mType
        // ends up null.
        if (superclass instanceof Class) {
            // 这里检查父类是否是Class
            return null;
        }
        ParameterizedType parameter = (ParameterizedType) superclass;
        //获取超类泛型参数的实例
        Type[] types = parameter.getActualTypeArguments();
        return $Gson$Types.canonicalize(types[0]);
    }

    /**
     * 请求失败回调
     *
     * @param code ErrorCode
     */
    public abstract void onError(int code);

    /**
     * 请求成功回调
     *
     * @param t
     */
    public abstract void onSuccess(T t);
}
