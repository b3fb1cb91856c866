package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;
import app.network.dto.SeriesWallpaperDto;

import java.util.List;

/**
 * Calls that take a Continuation return Object. Observe and get calls return a Flow. deleteAll and
 * insert are void and take no Continuation.
 */
public interface ItemDao {
    Object load(Continuation continuation);

    Object loadByName(String name, Continuation continuation);

    void deleteAll(List list);

    Object findByName(String name, Continuation continuation);

    Object loadAll(Continuation continuation);

    Flow observeAll();

    Flow observeByName(String name);

    Flow getAll();

    Flow observeByKey(String key);

    Flow observeCount();

    Object loadByKey(String key, Continuation continuation);

    void insert(SeriesWallpaperDto wallpaper);
}
