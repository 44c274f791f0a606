package com.prilevio.guitarpro.database.entity;

/**
 * Adds nothing to NameEntity. It exists so ScoreDao overloads can tell albums apart.
 */
public class AlbumEntity extends NameEntity {
    public AlbumEntity(String name) {
        super(name);
    }
}
