// Stand-in for FirebaseUI's com.firebase.ui.auth.AuthUI (firebase-ui-auth is not served; its
// firebase-auth base neither). Only the members LoginActivity calls. The sign-in intent it builds
// names no activity here: whoever answers it (a test) answers LoginActivity's onActivityResult.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    // Action of the sign-in intent that build() returns.
    private static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";

    private static final AuthUI instance = new AuthUI();

    private AuthUI() {
    }

    /**
     * Needs no FirebaseApp here, unlike FirebaseUI, whose getInstance uses the default
     * FirebaseApp.
     */
    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        private final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class Builder {

            private final String providerId;

            public Builder(String providerId) {
                this.providerId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(providerId);
            }
        }
    }

    public class SignInIntentBuilder {

        private boolean smartLockEnabled = true;
        private int theme;
        private final List<IdpConfig> providers = new ArrayList<>();

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> idpConfigs) {
            providers.clear();
            providers.addAll(idpConfigs);
            return this;
        }

        /** The sign-in request: the options as extras, the providers by id. */
        public Intent build() {
            ArrayList<String> providerIds = new ArrayList<>();
            for (IdpConfig config : providers) {
                providerIds.add(config.providerId);
            }
            return new Intent(ACTION_SIGN_IN)
                    .putExtra("smart_lock_enabled", smartLockEnabled)
                    .putExtra("theme", theme)
                    .putStringArrayListExtra("providers", providerIds);
        }
    }
}
