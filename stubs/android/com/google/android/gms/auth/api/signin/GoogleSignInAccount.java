/*
 * Stand-in for Google Sign-In's GoogleSignInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/**
 * Unlike Play services' GoogleSignInAccount, this stub has no getEmail; callers get the email only
 * through getAccount.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The account, named by its email; null without one. */
    public Account getAccount() {
        return email == null ? null : new Account(email, "com.google");
    }

    public String getDisplayName() {
        return displayName;
    }
}
