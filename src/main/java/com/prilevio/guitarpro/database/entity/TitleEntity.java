package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Title")
public class TitleEntity extends NameEntity {
    public TitleEntity(String name) {
        super(name);
    }
}
