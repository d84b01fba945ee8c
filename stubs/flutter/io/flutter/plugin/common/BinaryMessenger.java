// Stand-in for the Flutter engine (a host that can't be had here): the members this app calls.
package io.flutter.plugin.common;

/** Carries method calls between the Android side and the Dart side, one handler a channel. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The Android side invokes a method on the Dart side of a channel. */
    void send(String channel, MethodCall call);
}
