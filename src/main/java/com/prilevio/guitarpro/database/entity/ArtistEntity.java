/*
 * Artist table row; it adds no fields, so all its columns come from NameEntity.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Artist")
public class ArtistEntity extends NameEntity {
    public ArtistEntity(String name) {
        super(name);
    }
}
