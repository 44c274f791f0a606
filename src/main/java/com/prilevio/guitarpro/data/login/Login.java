/*
 * Holds a username and password fixed at construction; isValid treats an empty string the same as
 * null, so either one being blank makes the pair invalid.
 */
package com.prilevio.guitarpro.data.login;

/**
 * Sign-in credentials.
 */
public class Login {
    private final String username;
    private final String password;

    public Login(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Both the username and the password must be non-empty.
     */
    public boolean isValid() {
        return username != null && !username.isEmpty() && password != null && !password.isEmpty();
    }
}
