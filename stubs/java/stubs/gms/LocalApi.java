// Stand-in helper for the Google Play services side of the App Indexing and Places APIs (their
// libraries are not served): makes real com.google.android.gms.common.api.Api instances that a
// GoogleApiClient.Builder accepts. Their client has no service to bind to here: on connect it
// reports the binding done, and when the GoogleApiClient then asks for the remote service, it
// reports itself connected (both on the GoogleApiClient's looper); disconnect undoes it.
package stubs.gms;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Every Api made here gets a client that needs no account, sign-in or Play services and lists no
 * features. Its only state is two volatile flags, set by connect and the task it posts, and
 * cleared by disconnect.
 */
public final class LocalApi {

    private LocalApi() {
    }

    public static Api<Api.ApiOptions.NoOptions> create(String name) {
        return new Api<Api.ApiOptions.NoOptions>(name,
                new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                    @Override
                    public LocalClient buildClient(Context context, Looper looper,
                            ClientSettings clientSettings, Api.ApiOptions.NoOptions options,
                            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
                        return new LocalClient(looper, connectionCallbacks);
                    }
                },
                new Api.ClientKey<LocalClient>());
    }

    static final class LocalClient implements Api.Client {

        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks connectionCallbacks;
        private volatile boolean connecting;
        private volatile boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            this.handler = new Handler(looper);
            this.connectionCallbacks = connectionCallbacks;
        }

        /** Reports the (absent) service as bound, on the GoogleApiClient's looper. */
        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If disconnect runs before this posted task, the task reports nothing, so
                    // that connect attempt gets no binding result at all.
                    if (!connecting) return; // disconnected meanwhile
                    connecting = false;
                    connected = true;
                    callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                }
            });
        }

        @Override
        public void disconnect() {
            connecting = false;
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return connecting;
        }

        /** Asked once every client is bound: reports this one connected, on the client's looper. */
        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // onConnected gets a null Bundle, and only if no disconnect came in between.
                    if (connected) connectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return null;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
