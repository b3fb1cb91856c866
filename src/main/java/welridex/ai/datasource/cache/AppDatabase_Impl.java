/*
 * Concrete database that wires table-change tracking, the open helper, the migration lists and the
 * DAO instances. Each DAO is created on first request with double-checked locking on a volatile
 * field, so every caller on any thread gets the same instance.
 */
package welridex.ai.datasource.cache;

import android.content.Context;

import dao.CategoryDao;
import dao.SeriesDao;
import dao.SeriesWallpaperDao;
import dao.WallpaperDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lang.KotlinSupport;

import room.DatabaseConfig;
import room.SchemaOpenHelper;
import room.TableTracker;

import schema.IndexedMigration;
import schema.SchemaDelegate;

import sqlite.HelperConfiguration;
import sqlite.SqlOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
   /**
    * Volatile so a DAO assigned inside the lock is fully visible to threads that read it on the
    * unlocked fast path; each field stays null until its getter is first called.
    */
   public volatile SeriesDao seriesDao;
   public volatile CategoryDao categoryDao;
   public volatile SeriesWallpaperDao seriesWallpaperDao;

   @Override
   public final TableTracker createInvalidationTracker() {
      HashMap shadowTables = new HashMap(0);
      HashMap viewTables = new HashMap(0);
      // Four tables are tracked, including for_you_wallpaper, which has no accessor in this class.
      // The empty shadow-table and view maps mean no table names are aliased.
      return new TableTracker(this, shadowTables, viewTables, new String[]{"series", "series_wallpaper", "for_you_wallpaper", "category"});
   }

   @Override
   public final SqlOpenHelper createOpenHelper(DatabaseConfig config) {
      SchemaOpenHelper openHelper = new SchemaOpenHelper(config, new SchemaDelegate(this, 3, 1), "cc9f137f84503b0e873a75aa7914ac80", "19ef3c6d66e56ad66b8cf19c98904db9");
      Context context = config.context;
      KotlinSupport.checkNotNullParameter(context, "context");
      // The context is null-checked before the helper configuration is built, and the factory from
      // the config creates the actual helper under config.name.
      return config.helperFactory.create(new HelperConfiguration(context, config.name, openHelper, false, false));
   }

   @Override
   public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
      // The autoMigrationSpecs argument is not read; a fresh list with the same two migrations is
      // built on every call.
      ArrayList migrations = new ArrayList();
      migrations.add(new IndexedMigration(4));
      migrations.add(new IndexedMigration(5));
      return migrations;
   }

   @Override
   public final Set getRequiredAutoMigrationSpecs() {
      // An empty set, consistent with getAutoMigrations ignoring the specs it is given.
      return new HashSet();
   }

   @Override
   public final Map getRequiredTypeConverters() {
      HashMap converters = new HashMap();
      // Every DAO class maps to an empty list, including WallpaperDao, which has no getter here.
      converters.put(SeriesDao.class, Collections.emptyList());
      converters.put(WallpaperDao.class, Collections.emptyList());
      converters.put(CategoryDao.class, Collections.emptyList());
      converters.put(SeriesWallpaperDao.class, Collections.emptyList());
      return converters;
   }

   @Override
   public final SeriesDao getSeriesDao() {
      // Fast path without locking once the DAO exists.
      if (this.seriesDao != null) {
         return this.seriesDao;
      } else {
         synchronized(this) {
            // Checked again under the lock, because another thread may have created the DAO
            // between the first check and acquiring the lock.
            if (this.seriesDao == null) {
               this.seriesDao = new SeriesDao(this);
            }

            return this.seriesDao;
         }
      }
   }

   @Override
   public final SeriesWallpaperDao getSeriesWallpaperDao() {
      if (this.seriesWallpaperDao != null) {
         return this.seriesWallpaperDao;
      } else {
         synchronized(this) {
            if (this.seriesWallpaperDao == null) {
               this.seriesWallpaperDao = new SeriesWallpaperDao(this, 0);
            }

            return this.seriesWallpaperDao;
         }
      }
   }

   @Override
   public final CategoryDao getCategoryDao() {
      if (this.categoryDao != null) {
         return this.categoryDao;
      } else {
         synchronized(this) {
            if (this.categoryDao == null) {
               this.categoryDao = new CategoryDao(this, 0);
            }

            return this.categoryDao;
         }
      }
   }
}
