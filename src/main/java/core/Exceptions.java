/*
 * Static forwarders to ExceptionsBase for attaching a suppressed throwable and for rendering an
 * error's stack trace as a string.
 */
package core;

public abstract class Exceptions extends ExceptionsBase {
    public static void addSuppressed(Throwable error, Throwable suppressed) {
        ExceptionsBase.addSuppressed(error, suppressed);
    }

    public static String stackTraceToString(Throwable error) {
        return ExceptionsBase.stackTraceToString(error);
    }
}
