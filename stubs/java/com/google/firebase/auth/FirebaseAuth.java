// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (firebase-auth is
// not served by any registry). Only the members the app calls. One instance per default
// FirebaseApp, holding the signed-in user in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    /**
     * The instance of the default FirebaseApp (which must be initialized, as on a device). A new
     * FirebaseApp gets a new instance with nobody signed in.
     */
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp defaultApp = FirebaseApp.getInstance();
        if (instance == null || instance.app != defaultApp) {
            instance = new FirebaseAuth(defaultApp);
        }
        return instance;
    }

    /** The signed-in user, or null before a successful signInWithCredential. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Succeeds only when the credential's code is the one sent for its verification id; then the
     * phone's user becomes the current user. Otherwise the task fails with
     * FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.phoneFor(credential);
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The SMS verification code is invalid for this verification id."));
        }
        FirebaseUser user = new FirebaseUser(phone);
        currentUser = user;
        // The task completes at once, unlike Firebase's, which ends after a server round trip.
        return Tasks.forResult(new AuthResult(user));
    }
}
