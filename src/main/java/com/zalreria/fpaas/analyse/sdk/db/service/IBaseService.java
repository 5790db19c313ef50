/*
 * Declares the common contract of the record services: delete, query, count, update and save for
 * one entity type T, with filtering done through a ParamMap.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import com.zalreria.fpaas.analyse.core.util.ParamMap;

import java.io.Serializable;
import java.util.List;

public interface IBaseService<T> {

    void deleteByMap(ParamMap map);

    void deleteById(Serializable id);

    List<T> queryAllByMap(ParamMap paramMap);

    int queryCountByMap(ParamMap paramMap);

    void updateByMap(ParamMap paramMap, int id);

    T queryById(Serializable id);

    int save(T bean);
}
