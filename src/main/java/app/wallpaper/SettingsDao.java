package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;
import app.network.dto.ForYouWallpaperDto;

import java.util.List;

public interface SettingsDao {
    Object load(Continuation continuation);

    Object loadByKey(String key, Continuation continuation);

    void deleteAll(List list);

    Object findByKey(String key, Continuation continuation);

    Flow observeSettings();

    Flow observeByKey(String key);

    Flow getAll();

    Flow observeCount();

    Flow observeByName(String name);

    /**
     * insert takes the network DTO directly and returns nothing; lookups go by key or name.
     */
    void insert(ForYouWallpaperDto wallpaper);
}
