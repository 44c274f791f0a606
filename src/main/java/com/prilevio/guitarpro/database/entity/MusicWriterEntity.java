/*
 * MusicWriter table row; it adds no fields, so all its columns come from NameEntity.
 */
package com.prilevio.guitarpro.database.entity;

import androidx.room.Entity;

@Entity(tableName = "MusicWriter")
public class MusicWriterEntity extends NameEntity {
    public MusicWriterEntity(String name) {
        super(name);
    }
}
