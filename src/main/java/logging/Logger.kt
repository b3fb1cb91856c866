/*
 * Sends every log call to android.util.Log under one fixed tag. The many short names are aliases
 * that all lead into debug, info, warn or error.
 */
package logging

import android.util.Log

/**
 * The app's one logger: every part logs through it under the tag [tag]. Levels map to android.util.Log;
 * the lambda forms build their message only when called.
 */
object Logger {
    @JvmField
    val tag: String = "TrueAI"

    @JvmStatic
    fun log(message: String) {
        Log.d(tag, message)
    }

    fun verbose(message: String) {
        Log.v(tag, message)
    }

    fun debug(message: String) {
        Log.d(tag, message)
    }

    fun d(message: String) = debug(message)

    /**
     * The lambda forms call message() at once and pass the string on, so the text is built on
     * every call, whatever the log level.
     */
    fun d(message: () -> String) = debug(message())

    fun debugLazy(message: () -> String) = debug(message())

    fun info(message: String) {
        Log.i(tag, message)
    }

    fun i(message: String) = info(message)

    fun success(message: String) = info(message)

    fun warn(message: String) {
        Log.w(tag, message)
    }

    fun warning(message: String) = warn(message)

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }

    fun error(exception: Throwable?, message: () -> String) = error(message(), exception)

    fun e(message: String) = error(message)

    fun e(throwable: Throwable?, message: () -> String) = error(message(), throwable)

    fun exception(throwable: Throwable?, message: () -> String) = error(message(), throwable)
}
