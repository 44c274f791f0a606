package com.prilevio.guitarpro.database.entity;

import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

/**
 * A row of one of the name tables (Title, Artist, Album, Copyright, Lyrics, MusicWriter, Tabber):
 * an id and a name. Each subclass is the entity of its own table.
 */
public class NameEntity {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    public Long id;

    @ColumnInfo(name = "name")
    private final String name;

    public NameEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
