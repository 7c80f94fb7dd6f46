package com.fentario.amazon.android.full;

import com.april.Activity;

/**
 * Loads the native library named amazon once, when the class is first initialized.
 */
public class Main extends Activity {
    
	static {
        System.loadLibrary("amazon");
    }
}
