// Stand-in for the Flutter engine (a host that can't be had here). It plays the Dart side: call()
// sends a method call on a named channel and returns its reply; invoked() lists what the Android
// side invoked on a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> invoked = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, c -> new ArrayList<>()).add(call);
    }

    /** What the Android side invoked on the channel, oldest first. */
    public List<MethodCall> invoked(String channel) {
        List<MethodCall> calls = invoked.get(channel);
        return calls == null ? new ArrayList<>() : calls;
    }

    /** The channels the Android side invoked methods on. */
    public java.util.Set<String> invokedChannels() {
        return invoked.keySet();
    }

    /** Sends a call as the Dart side does; the reply fills in when the handler answers. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** A reply to one call: "success" with a value, "error" with a code, "notImplemented", or none yet. */
    public static class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override
        public void success(Object result) {
            kind = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            return kind == null ? "no reply" : value == null ? kind : kind + " " + value;
        }
    }
}
