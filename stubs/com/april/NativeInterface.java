package com.april;

/**
 * Stand-in for the engine's Java interface, which can't be had here: it holds the running
 * engine activity.
 */
public class NativeInterface {
    public static Activity Activity;
}
