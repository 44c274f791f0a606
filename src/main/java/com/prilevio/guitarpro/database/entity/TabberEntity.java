package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Tabber")
public class TabberEntity extends NameEntity {
    public TabberEntity(String name) {
        super(name);
    }
}
