package com.alrira.fangnale.utils;

/**
 * Source of the config key. No native library is loaded; the key is the app's placeholder, the
 * same one the server replacement uses.
 */
public class NativeEncrypt {

    public static String getSalt() {
        return "YOUR_NATIVE_SALT";
    }
}
