package app.wallpaper;

import coroutines.Continuation;
import app.wallpaper.data.FavouriteRecord;
import flow.Flow;
import app.model.WallpaperType;

import java.util.List;

public interface SearchDao {
    Object load(Continuation continuation);

    /**
     * Returns the record directly with no Continuation; searchAll is the Continuation form.
     */
    FavouriteRecord searchFirst(String query, WallpaperType classification);

    Object searchAll(String query, WallpaperType classification, Continuation continuation);

    Flow observeSearch();

    Flow observeMatches(String query, WallpaperType classification);

    Object replaceMatches(String query, WallpaperType classification, String key, Continuation continuation);

    /**
     * Unlike the other methods here, this returns a List rather than a Flow.
     */
    List getAll();
}
