/*
 * A NameEntity subclass whose constructor just hands its name to the superclass.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class CopyrightEntity extends NameEntity {

    public CopyrightEntity(String name) {
        super(name);
    }
}
