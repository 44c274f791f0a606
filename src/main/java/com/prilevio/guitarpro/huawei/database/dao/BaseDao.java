/*
 * Generic contract to insert, update or delete one object of type T.
 */
package com.prilevio.guitarpro.huawei.database.dao;

public interface BaseDao<T> {

    void insert(T obj);

    void update(T obj);

    void delete(T obj);
}
