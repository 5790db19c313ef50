/*
 * Declares the data operations a table DAO offers, generic over its entity type: ParamMap-driven
 * queries, counts, updates and deletes, plus lookup by id or neighbouring id and inserts.
 */
package com.zalreria.fpaas.analyse.sdk.db.dao;

import com.zalreria.fpaas.analyse.core.util.ParamMap;

import java.io.Serializable;
import java.util.List;

public interface IBaseDao<T> {

    T queryAdjacentData(Serializable id, ParamMap mParamMap, int direction);

    void deleteByMap(ParamMap mParamMap);   // 按条件删除

    void deleteById(Serializable id);     // 按id删除

    List<T> queryAllByMap(ParamMap mParamMap);    // 条件查找

    T queryById(Serializable id); // 按id查找

    int queryCountByMap(ParamMap mParamMap); // 查询总数

    // 更新数据
    void updateByMap(ParamMap mParamMap, int id);

    int save(T t);          // 保存数据
}
