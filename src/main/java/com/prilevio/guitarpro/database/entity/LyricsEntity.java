/*
 * Lyrics table row; it adds no fields, so all its columns come from NameEntity.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "Lyrics")
public class LyricsEntity extends NameEntity {
    public LyricsEntity(String name) {
        super(name);
    }
}
