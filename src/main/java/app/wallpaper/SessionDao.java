package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;

import java.util.List;

/**
 * load and insertAll take a Continuation; getAll returns a Flow instead.
 */
public interface SessionDao {
    Object load(Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    Flow getAll();
}
