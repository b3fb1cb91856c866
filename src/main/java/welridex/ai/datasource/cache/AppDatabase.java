/*
 * Declares the database type and its three DAO accessors, which AppDatabase_Impl implements with
 * lazily created instances.
 */
package welridex.ai.datasource.cache;

import dao.CategoryDao;
import dao.SeriesDao;
import dao.SeriesWallpaperDao;

import room.BaseDatabase;

public abstract class AppDatabase extends BaseDatabase {
   public abstract SeriesDao getSeriesDao();

   public abstract SeriesWallpaperDao getSeriesWallpaperDao();

   public abstract CategoryDao getCategoryDao();
}
