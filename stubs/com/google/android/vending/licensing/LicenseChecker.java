package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licensing, which can't be had here: it always refuses.
 */
public class LicenseChecker {

    /** Whether Google Play allows this app's download: never, here. */
    public boolean checkAccess() {
        return false;
    }
}
