/*
 * emit is emitWithCallback with a null action; subclasses implement sending and close.
 */
package app.listener;

public abstract class EventSink {

    public void emit(Object value) {
        emitWithCallback(value, null);
    }

    public abstract void emitWithCallback(Object value, x1.b_2 action);

    public abstract void close();
}
