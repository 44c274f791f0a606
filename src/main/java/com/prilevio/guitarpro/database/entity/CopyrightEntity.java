package com.prilevio.guitarpro.database.entity;

public class CopyrightEntity extends NameEntity {
    public CopyrightEntity(String name) {
        super(name);
    }
}
