/*
 * Provides static logging over android.util.Log. Each public method first compares its priority
 * with the shared config level and returns 0, without building any text, when the message falls
 * below that level. Otherwise it converts the message with StringUtils.toString, applies
 * String.format only when arguments are given, appends a stack trace in the Throwable variants,
 * and passes the text to Printer. At DEBUG level or below, Printer adds the caller's file and line
 * to the tag and the thread name to the message.
 */
package vn.wellaren.paybillsdk.util;

import android.util.Log;

public final class Ln {

    /**
     * A single instance is shared through the static config field, so changing level or tag
     * affects all later logging.
     */
    public static class LogConfig {
        /**
         * Global logging tag
         */
        protected String tag = "";
        /**
         * Global logging level
         */
        protected int level = Log.VERBOSE;

        LogConfig() {
        }
    }

    public static class Printer {

        int println(int priority, String msg) {
            // Returns the result of Log.println, which the public methods pass back to their
            // callers.
            return Log.println(priority, buildTag(), withThreadName(msg));
        }

        static String buildTag() {
            LogConfig config = Ln.config;
            if (config.level <= Log.DEBUG) {
                // The fixed index assumes the exact call depth through a public Ln method, println
                // and buildTag; adding or removing a call level between them makes the tag name
                // the wrong frame.
                StackTraceElement element = Thread.currentThread().getStackTrace()[5];
                // For a tag "App", this gives text such as "App/MainActivity.java:42".
                return Ln.config.tag + "/" + element.getFileName() + ":" + element.getLineNumber();
            }
            // Above DEBUG the stack is not walked, and only the plain tag is used.
            return config.tag;
        }

        String withThreadName(String msg) {
            // Prefixes the thread name, as in "main Loaded 3 items", under the same level test
            // that buildTag uses.
            return (Ln.config.level <= Log.DEBUG) ?
                    String.format("%s %s", Thread.currentThread().getName(), msg) : msg;
        }
    }

    /**
     * The level starts at VERBOSE, so every priority passes the filters until it is raised.
     */
    static LogConfig config = new LogConfig();
    private static Printer print = new Printer();

    private Ln() {
    }

    public static int d(Object msg, Object... args) {
        // Levels follow Log's numeric ordering; raising config.level above DEBUG silences d and
        // also turns off the caller and thread-name decorations.
        if (config.level > Log.DEBUG) return 0;
        // A null message becomes an empty string, and arrays and collections are joined with ", ".
        String text = StringUtils.toString(msg);
        // Without arguments formatting is skipped, so a message containing '%' is logged exactly
        // as written.
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.DEBUG, text);
    }

    public static int d(Throwable throwable, Object msg, Object... args) {
        if (config.level > Log.DEBUG) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        // The stack trace goes on its own line after the message.
        return print.println(Log.DEBUG, text + '\n' + Log.getStackTraceString(throwable));
    }

    public static int d(Throwable throwable) {
        if (config.level > Log.DEBUG) return 0;
        return print.println(Log.DEBUG, Log.getStackTraceString(throwable));
    }


    public static int e(Object msg, Object... args) {
        // e is dropped only when the level is set above ERROR.
        if (config.level > Log.ERROR) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.ERROR, text);
    }

    public static int e(Throwable throwable, Object msg, Object... args) {
        if (config.level > Log.ERROR) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.ERROR, text + '\n' + Log.getStackTraceString(throwable));
    }

    public static int e(Throwable throwable) {
        if (config.level > Log.ERROR) return 0;
        return print.println(Log.ERROR, Log.getStackTraceString(throwable));
    }

    public static int i(Object msg, Object... args) {
        if (config.level > Log.INFO) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.INFO, text);
    }

    public static int i(Throwable throwable, Object msg, Object... args) {
        if (config.level > Log.INFO) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.INFO, text + '\n' + Log.getStackTraceString(throwable));
    }

    public static int i(Throwable throwable) {
        if (config.level > Log.INFO) return 0;
        return print.println(Log.INFO, Log.getStackTraceString(throwable));
    }

    public static int v(Object msg, Object... args) {
        // VERBOSE is Log's lowest priority, so v is silenced only once the level is raised above
        // it.
        if (config.level > Log.VERBOSE) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.VERBOSE, text);
    }

    public static int v(Throwable throwable, Object msg, Object... args) {
        if (config.level > Log.VERBOSE) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.VERBOSE, text + '\n' + Log.getStackTraceString(throwable));
    }

    public static int v(Throwable throwable) {
        if (config.level > Log.VERBOSE) return 0;
        return print.println(Log.VERBOSE, Log.getStackTraceString(throwable));
    }


    public static int w(Object msg, Object... args) {
        if (config.level > Log.WARN) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.WARN, text);
    }

    public static int w(Throwable throwable, Object msg, Object... args) {
        if (config.level > Log.WARN) return 0;
        String text = StringUtils.toString(msg);
        if (args.length > 0) {
            text = String.format(text, args);
        }
        return print.println(Log.WARN, text + '\n' + Log.getStackTraceString(throwable));
    }

    /**
     * Uses the same filter as the other w variants, and the trace alone forms the message.
     */
    public static int w(Throwable throwable) {
        if (config.level > Log.WARN) return 0;
        return print.println(Log.WARN, Log.getStackTraceString(throwable));
    }

}
