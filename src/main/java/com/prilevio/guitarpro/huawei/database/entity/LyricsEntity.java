/*
 * Forwards its name to the NameEntity constructor and adds no state or behaviour.
 */
package com.prilevio.guitarpro.huawei.database.entity;

public class LyricsEntity extends NameEntity {

    public LyricsEntity(String name) {
        super(name);
    }

}
