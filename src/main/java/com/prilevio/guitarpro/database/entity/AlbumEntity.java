/*
 * Room entity for the Album table; it adds no fields, so all its columns come from NameEntity.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Album")
public class AlbumEntity extends NameEntity {
    public AlbumEntity(String name) {
        super(name);
    }
}
