// Stand-in for Firebase Authentication's
// com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (firebase-auth is not served):
// a malformed phone number or a wrong verification code.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Extends FirebaseException directly, whereas Firebase's extends FirebaseAuthException, which
 * carries an error code.
 */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
