// Stand-in for the Flutter engine (a host that can't be had here): the members this app calls.
package io.flutter;

public final class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
