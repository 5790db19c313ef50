/*
 * Collects, through chainable setters, the conditions, ascending sort columns and update values of
 * one call. The linked maps keep call order, and setting a column again replaces its value but
 * keeps its first position; the sort list keeps duplicates.
 */
package com.zalreria.fpaas.analyse.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conditions, sort columns and SET values of one DAO call; SQLUtils turns them into SQL.
 */
public class ParamMap {

    private final Map<String, Object> andMap = new LinkedHashMap<>();
    private final Map<String, Object> updateMap = new LinkedHashMap<>();
    private final List<String> orderAscList = new ArrayList<>();

    public ParamMap setAndMap(String column, Object value) {
        andMap.put(column, value);
        return this;
    }

    public ParamMap setOrderAscMap(String column) {
        orderAscList.add(column);
        return this;
    }

    public ParamMap setUpdateMap(String column, Object value) {
        updateMap.put(column, value);
        return this;
    }

    /**
     * The getters return the live collections, not copies.
     */
    public Map<String, Object> getAndMap() {
        return andMap;
    }

    public Map<String, Object> getUpdateMap() {
        return updateMap;
    }

    public List<String> getOrderAscList() {
        return orderAscList;
    }
}
