/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login): sign-in with Facebook. The
 * served SDK reaches Facebook's servers; this plain stand-in never signs anyone in, so there is
 * never an account to sign out.
 */
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Signs out; the stand-in holds no account, so nothing is left signed in.
     */
    public void logOut() {
    }
}
