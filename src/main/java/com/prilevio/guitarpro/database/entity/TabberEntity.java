package com.prilevio.guitarpro.database.entity;

public class TabberEntity extends NameEntity {
    public TabberEntity(String name) {
        super(name);
    }
}
