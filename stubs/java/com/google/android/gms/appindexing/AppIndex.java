// Stand-in for Google Play services' App Indexing API, com.google.android.gms.appindexing.AppIndex
// (not served). Only what MainActivity calls: the Api it adds to its GoogleApiClient (whose client
// binds to no service, see stubs.gms.LocalApi) and AppIndexApi.start/end, which record the action
// being viewed in the log, as nothing here indexes it.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import stubs.gms.LocalApi;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = LocalApi.create("AppIndex.API");

    private AppIndex() {
    }

    public static final class AppIndexApi {

        private static final String TAG = "AppIndex";

        private AppIndexApi() {
        }

        /**
         * This only logs, while Play services' start returns a PendingResult.
         */
        public static void start(GoogleApiClient client, Action action) {
            Log.d(TAG, "start " + action);
        }

        public static void end(GoogleApiClient client, Action action) {
            Log.d(TAG, "end " + action);
        }
    }
}
