package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;

import java.util.List;

public interface TagDao {
    Object load(Continuation continuation);

    Object loadByName(String name, Continuation continuation);

    /**
     * Unlike the loaders, deleteAll takes no Continuation and returns nothing to await.
     */
    void deleteAll(List list);

    Object findByName(String name, Continuation continuation);

    Object loadAll(Continuation continuation);

    Flow observeTags();

    Flow getAll();

    Flow observeByName(String name);
}
