/*
 * A NameEntity subclass whose only member forwards the name to the superclass.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class TabberEntity extends NameEntity {

    public TabberEntity(String name) {
        super(name);
    }
}
