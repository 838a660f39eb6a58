// Stand-in for Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth): the signed-in user's profile.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;
    private final String displayName;
    private final String phoneNumber;

    /**
     * The real FirebaseUser is abstract and offers no such public constructor.
     */
    public FirebaseUser(String email, String displayName, String phoneNumber) {
        this.email = email;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
