// Stand-in for Firebase Authentication's com.google.firebase.auth.GetTokenResult (firebase-auth
// is not served). Only the member the app calls.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    /** The ID token, "phone:" + the user's E.164 number (see FirebaseUser.getIdToken). */
    public String getToken() {
        return token;
    }
}
