package com.lansaTro.camera.utils;

/**
 * Build flavour switches.
 */
public class Manager {
    /** True for custom (re-branded) builds: the splash hides its centre text. */
    public static boolean customMade = false;
}
