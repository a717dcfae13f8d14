// Stand-in for Google Play services' old Places API, com.google.android.gms.location.places.Places
// (not served). Only the two Api constants PickNGoService adds to its GoogleApiClient; their client
// binds to no service (see stubs.gms.LocalApi).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

import stubs.gms.LocalApi;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = LocalApi.create("Places.GEO_DATA_API");
    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocalApi.create("Places.PLACE_DETECTION_API");

    private Places() {
    }
}
