// Stand-in for FirebaseUI Auth's AuthUI (com.firebaseui:firebase-ui-auth): builds the sign-in intent; no sign-in screen here, the result comes back to the caller's onActivityResult and a sign-in sets FirebaseAuth's user.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Sign-out here only clears FirebaseAuth and returns an already finished task; FirebaseUI also
     * signs out of the identity providers and finishes later.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public static final class IdpConfig {
        IdpConfig() {
        }

        public static class Builder {
            Builder() {
            }

            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static final class GoogleBuilder extends Builder {
            public GoogleBuilder() {
            }
        }

        public static final class EmailBuilder extends Builder {
            public EmailBuilder() {
            }
        }
    }

    public static final class SignInIntentBuilder {
        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        /**
         * The intent here has only an action and none of the options set above; FirebaseUI's
         * intent opens its own sign-in screen with them.
         */
        public Intent build() {
            return new Intent("com.firebase.ui.auth.SIGN_IN");
        }
    }
}
