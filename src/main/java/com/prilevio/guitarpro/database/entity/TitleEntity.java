package com.prilevio.guitarpro.database.entity;

public class TitleEntity extends NameEntity {
    public TitleEntity(String name) {
        super(name);
    }
}
