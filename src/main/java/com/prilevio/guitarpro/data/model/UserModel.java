package com.prilevio.guitarpro.data.model;

/**
 * A signed-in user of an online storage. The name holds what the user signs in with.
 */
public class UserModel {
    private final long id;
    private String name;

    public UserModel(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
