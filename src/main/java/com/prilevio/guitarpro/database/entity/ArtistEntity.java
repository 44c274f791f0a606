package com.prilevio.guitarpro.database.entity;

/**
 * A separate NameEntity type, so artist lookups and inserts get their own overloads.
 */
public class ArtistEntity extends NameEntity {
    public ArtistEntity(String name) {
        super(name);
    }
}
