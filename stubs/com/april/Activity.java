package com.april;

import android.os.Bundle;

/**
 * Stand-in for the engine's Java activity, which can't be had here: it makes itself
 * NativeInterface.Activity when it is created, for the game's Java calls.
 */
public class Activity extends android.app.Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeInterface.Activity = this;
    }
}
