// Stand-in for FirebaseUI Auth's IdpResponse (com.firebaseui:firebase-ui-auth): the sign-in result read from the result intent (null when there is none).
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private IdpResponse() {
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return resultIntent == null ? null : new IdpResponse();
    }
}
