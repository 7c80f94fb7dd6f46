/* Stand-in for the game's native library "amazon", which can't be had here: an empty shared
 * library, so that Main's System.loadLibrary("amazon") loads. */
