package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Copyright")
public class CopyrightEntity extends NameEntity {
    public CopyrightEntity(String name) {
        super(name);
    }
}
