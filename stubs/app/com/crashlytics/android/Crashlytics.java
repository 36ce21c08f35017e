// Stand-in for the crash-reporting library, which no registry here serves: it keeps the keys
// that the app sets, to go with a crash report that this stand-in never sends.
package com.crashlytics.android;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    static final Map<String, String> keys = new HashMap<>();

    public static void setString(String key, String value) {
        keys.put(key, value);
    }
}
