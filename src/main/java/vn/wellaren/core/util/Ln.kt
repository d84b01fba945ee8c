/*
 * Gates, formats and writes messages to Android's log at five priorities, all filtered by one
 * shared threshold. Each public function compares config.level with its own priority and returns 0
 * when the call is below it. Otherwise it turns the message into text with toText and applies
 * String.format when arguments were given. The throwable variants also append the stack trace, and
 * the result goes to Printer.printLog. Printer reads the same config to build the tag and, at
 * debug threshold or lower, adds the caller's file and line and the thread name.
 */
package vn.wellaren.core.util

import android.util.Log
import vn.wellaren.core.util.TextFormatter.toText

object Ln {
    /**
     * Shared mutable threshold and tag, read on every call from any thread. Android orders its
     * levels VERBOSE < DEBUG < INFO < WARN < ERROR, so setting level to Log.WARN makes d and i
     * return 0 while w and e still print.
     */
    internal var config = LogConfig()
    private val print = Printer

    fun d(message: Any, vararg args: Any): Int {
        // Filtered calls return 0 before the message is converted, so toText and formatting cost
        // nothing then.
        if (config.level > Log.DEBUG)
            return 0

        var arg = message.toText()
        // Formatting happens only when arguments are given, so a message holding a bare '%' passes
        // through untouched when there are none.
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        // Returns whatever Log.println returns for the written entry.
        return print.printLog(Log.DEBUG, arg)
    }

    fun d(t: Throwable): Int {
        if (config.level <= Log.DEBUG)
            return print.printLog(Log.DEBUG, Log.getStackTraceString(t))

        return 0
    }

    fun d(throwable: Throwable, message: Any, vararg args: Any): Int {
        if (config.level > Log.DEBUG)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        // The message comes first, then the stack trace on the following line.
        return print.printLog(Log.DEBUG, "$arg\n" + Log.getStackTraceString(throwable))
    }

    fun e(message: Any, vararg args: Any): Int {
        if (config.level > Log.ERROR)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.ERROR, arg)
    }

    fun e(t: Throwable): Int {
        if (config.level <= Log.ERROR)
            return print.printLog(Log.ERROR, Log.getStackTraceString(t))

        return 0
    }

    fun e(throwable: Throwable, message: Any, vararg args: Any): Int {
        if (config.level > Log.ERROR)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.ERROR, "$arg\n" + Log.getStackTraceString(throwable))
    }

    fun i(message: Any, vararg args: Any): Int {
        if (config.level > Log.INFO)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.INFO, arg)
    }

    fun i(t: Throwable): Int {
        if (config.level <= Log.INFO)
            return print.printLog(Log.INFO, Log.getStackTraceString(t))

        return 0
    }

    fun i(throwable: Throwable, message: Any, vararg args: Any): Int {
        if (config.level > Log.INFO)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.INFO, "$arg\n" + Log.getStackTraceString(throwable))
    }

    fun v(message: Any, vararg args: Any): Int {
        if (config.level > Log.VERBOSE)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.VERBOSE, arg)
    }

    fun v(t: Throwable): Int {
        if (config.level <= Log.VERBOSE)
            return print.printLog(Log.VERBOSE, Log.getStackTraceString(t))

        return 0
    }

    fun v(throwable: Throwable, message: Any, vararg args: Any): Int {
        if (config.level > Log.VERBOSE)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.VERBOSE, "$arg\n" + Log.getStackTraceString(throwable))
    }

    fun w(message: Any, vararg args: Any): Int {
        if (config.level > Log.WARN)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.WARN, arg)
    }

    fun w(t: Throwable): Int {
        if (config.level <= Log.WARN)
            return print.printLog(Log.WARN, Log.getStackTraceString(t))

        return 0
    }

    fun w(throwable: Throwable, message: Any, vararg args: Any): Int {
        if (config.level > Log.WARN)
            return 0

        var arg = message.toText()
        if (args.isNotEmpty()) {
            arg = String.format(arg, *args)
        }

        return print.printLog(Log.WARN, "$arg\n" + Log.getStackTraceString(throwable))
    }

    object Printer {
        @JvmStatic
        fun printLog(priority: Int, msg: String): Int {
            // At debug level the tag carries the caller's file and line
            val tag: String? = if (config.level <= Log.DEBUG) {
                val stackTrace = Thread.currentThread().stackTrace
                // Index 5 is a fixed depth into the current stack. It points at the intended frame
                // only while the number of calls between the logging call site and this line stays
                // the same, so adding a wrapper shifts the reported file and line.
                val caller = stackTrace[5]
                config.tag + '/' + caller.fileName + ':' + caller.lineNumber
            } else {
                config.tag
            }

            // At debug threshold or lower the thread name is put in front, e.g. "main Loaded 3
            // items".
            val text =
                if (config.level <= Log.DEBUG) String.format("%s %s", Thread.currentThread().name, msg) else msg
            return Log.println(priority, tag, text)
        }
    }

    /**
     * Level defaults to Log.VERBOSE, so until it is raised every call prints and every tag carries
     * the caller's file and line.
     */
    class LogConfig {
        var level: Int = Log.VERBOSE
        var tag: String = ""
    }
}
