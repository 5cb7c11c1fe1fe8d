/*
 * Stand-in for the Flutter embedding's BinaryMessenger: the engine's end of the method channels.
 * The real one carries codec-encoded messages; this one hands method calls on as they are.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Routes the engine's calls on this channel to the handler; null clears it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call that a plugin sends to Dart on this channel. */
    void send(String channel, MethodCall call);
}
