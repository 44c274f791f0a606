package com.prilevio.guitarpro.database.entity;

/**
 * A NameEntity subtype that gives lyrics their own ScoreDao insert, update and lookup.
 */
public class LyricsEntity extends NameEntity {
    public LyricsEntity(String name) {
        super(name);
    }
}
