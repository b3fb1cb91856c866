package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;

import java.util.List;

public interface QueueDao {
    Object load(Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    /**
     * Both observeQueue and getAll return Flows; only load and insertAll take a Continuation.
     */
    Flow observeQueue();

    Flow getAll();
}
