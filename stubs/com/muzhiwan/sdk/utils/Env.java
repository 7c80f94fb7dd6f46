package com.muzhiwan.sdk.utils;

import android.content.Context;

/**
 * Stand-in for the market SDK's Env, which can't be had here: checkSign does nothing.
 */
public class Env {

    public static void checkSign(Context context) {
    }
}
