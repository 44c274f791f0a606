/*
 * Adds nothing to NameEntity beyond a constructor that passes the name upward.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class MusicWriterEntity extends NameEntity {

    public MusicWriterEntity(String name) {
        super(name);
    }
}
