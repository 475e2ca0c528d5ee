// Stand-in for Google Play services (its client binds only to the Play services app on a phone).
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client whose connecting always succeeds, as no service stands behind it. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<Runnable> onDisconnect = new ArrayList<>();

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Runs the action when the client disconnects: location updates asked through it stop. */
    public void whenDisconnected(Runnable action) {
        onDisconnect.add(action);
    }

    public static class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Object api) {
            // Ignores the api argument. The real builder registers each added API for the
            // connection.
            return this;
        }

        /** Ties the client to the activity: it connects on start and disconnects on stop. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            activity.getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_START) {
                    for (ConnectionCallbacks callback : client.callbacks) {
                        callback.onConnected(null);
                    }
                } else if (event == Lifecycle.Event.ON_STOP) {
                    client.onDisconnect.forEach(Runnable::run);
                    client.onDisconnect.clear();
                }
            });
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            client.callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            // Drops the listener, as enableAutoManage also does, so no connection failure ever
            // reaches it. The real client reports failures to this listener.
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
