// Stand-in for Google Play services (its client binds only to the Play services app on a phone).
package com.google.android.gms.common;

/** Why a connection failed. The stand-in never fails, so none is made. */
public class ConnectionResult {
}
