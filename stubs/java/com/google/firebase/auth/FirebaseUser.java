// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser (firebase-auth is
// not served). Only the member the app calls.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The user's ID token names the phone it was signed in with: "phone:" + the E.164 number,
     * e.g. "phone:+85291234567". The backend stand-in reads the phone from this form.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored here, unlike Firebase.
        return Tasks.forResult(new GetTokenResult("phone:" + phoneNumber));
    }
}
