package app.wallpaper;

import coroutines.Continuation;
import flow.Flow;
import app.model.WallpaperType;

import java.util.List;

public interface TaskDao {
    Object load(Continuation continuation);

    void deleteAll(List list);

    Flow observeByName(String name);

    /**
     * Filters by WallpaperType, while the other lookups go by name.
     */
    Object loadByFilter(WallpaperType type, Continuation continuation);
}
