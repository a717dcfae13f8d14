// Stand-in for FirebaseUI's com.firebase.ui.auth.IdpResponse (firebase-ui-auth is not served).
// Only the members LoginActivity calls: the result of the sign-in intent AuthUI builds.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    // Int extra of a sign-in result that carries its error code.
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.extra.ERROR_CODE";

    // Error code of a result that names none: LoginActivity reads 0 as an unknown error.
    private static final int UNKNOWN_ERROR = 0;

    private final int errorCode;

    private IdpResponse(int errorCode) {
        this.errorCode = errorCode;
    }

    /** Null when the sign-in screen returned no data (the user went back). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null) return null;
        return new IdpResponse(resultIntent.getIntExtra(EXTRA_ERROR_CODE, UNKNOWN_ERROR));
    }

    public int getErrorCode() {
        return errorCode;
    }
}
