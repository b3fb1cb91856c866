package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;

import java.util.List;

public interface ConfigDao {
    Object load(Continuation continuation);

    /**
     * loadByKey and loadAll go through a Continuation; observeConfig and getAll return Flows.
     */
    Object loadByKey(String key, Continuation continuation);

    Object insertAll(List list, Continuation continuation);

    Object loadAll(Continuation continuation);

    Flow observeConfig();

    Flow getAll();
}
