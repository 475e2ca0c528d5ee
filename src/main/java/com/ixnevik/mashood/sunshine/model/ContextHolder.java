/*
 * Stores the Context passed to its constructor in a private field that has no getter.
 */
package com.ixnevik.mashood.sunshine.model;

import android.content.Context;

/** Holds the application context that Homeact.onResume hands it. */
public class ContextHolder {

    private Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
