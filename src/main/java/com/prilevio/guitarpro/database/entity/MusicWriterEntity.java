package com.prilevio.guitarpro.database.entity;

/**
 * A NameEntity subtype that gives music writers their own ScoreDao overloads.
 */
public class MusicWriterEntity extends NameEntity {
    public MusicWriterEntity(String name) {
        super(name);
    }
}
