/*
 * Concrete Room database for SonnetDatabase: it builds the SQLite open helper, describes schema
 * version 4 and hands out DAO instances. When the file is opened, RoomOpenHelper either creates
 * all five tables for a new database or runs the registered migrations. It then checks every table
 * against the expected layout in onValidateSchema, and a mismatch stops the open with an
 * Expected/Found message. The invalidation tracker watches the same five tables so observers learn
 * when rows change. Each DAO is created lazily, once, behind a double-checked lock on this object.
 */
package com.zenverix.app.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.EpisodePlayDao;
import app.data.EpisodePlayDaoImpl;
import app.data.EpisodePositionDao;
import app.data.EpisodePositionDaoImpl;
import app.data.DownloadDao;
import app.data.OfflineEpisodeDao;
import app.data.OfflineEpisodeDaoImpl;
import app.data.SubscribedPodcastDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SonnetDatabase_Impl extends SonnetDatabase {
  // Volatile so the unlocked null check in each getter sees a fully built DAO published by another
  // thread.
  private volatile EpisodePositionDao episodePositionDao;

  private volatile EpisodePositionDao subscribedEpisodeDao;

  private volatile DownloadDao subscribedPodcastDao;

  private volatile OfflineEpisodeDao offlineEpisodeDao;

  private volatile EpisodePlayDao episodePlayDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because none of these tables has full-text shadow tables and there are
    // no views to map.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the real table names exactly; a table left out would not notify
    // observers when its rows change.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SubscribedEpisodes","SubscribedPodcast","offline_episodes","episode_position","episode_play");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    // Getting the writable database may first run table creation or migrations if the file was not
    // open yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All five deletes run in one transaction; if any fails, setTransactionSuccessful is skipped
    // and endTransaction rolls back, leaving every table as it was.
    try {
      super.beginTransaction();
      // Only rows are removed; the tables, the unique index and room_master_table stay in place.
      _db.execSQL("DELETE FROM `SubscribedEpisodes`");
      _db.execSQL("DELETE FROM `SubscribedPodcast`");
      _db.execSQL("DELETE FROM `offline_episodes`");
      _db.execSQL("DELETE FROM `episode_position`");
      _db.execSQL("DELETE FROM `episode_play`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the logged changes into the main file so VACUUM can reclaim
      // the freed space.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller still holds an
      // outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version; Room compares it with the file's version and runs the
    // migrations registered in SonnetDatabase to close the gap. The first hash string is written
    // to room_master_table when the file is created and checked on later opens against the value
    // this class expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a brand-new file and creates the version-4 layout directly, so no
        // migration runs for it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SubscribedEpisodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itunes_id` TEXT, `episode_name` TEXT, `description` TEXT, `pub_date` INTEGER, `duration` TEXT, `mp3link` TEXT, `length` TEXT, `type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SubscribedPodcast` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itunid` TEXT, `pod_image` TEXT, `pod_title` TEXT, `pod_author` TEXT, `language` TEXT, `description` TEXT, `pubDate` TEXT, `genreIds` TEXT, `feed_url` TEXT, `isListSorted` INTEGER DEFAULT 0, `auth_header` TEXT)");
        // Rejects a second row with the same itunid; SQLite unique indexes treat nulls as
        // distinct, so several rows with a null itunid are allowed.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SubscribedPodcast_itunid` ON `SubscribedPodcast` (`itunid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_episodes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `collection_id` TEXT, `title` TEXT, `podcastName` TEXT, `desc` TEXT, `mp3_link` TEXT, `download_id` INTEGER NOT NULL, `date` INTEGER, `pub_date` TEXT, `time` TEXT, `file_name` TEXT, `logo_link` TEXT, `status` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_position` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mp3_link` TEXT, `file_name` TEXT, `position` INTEGER NOT NULL, `collection_id` TEXT, `title` TEXT, `podcastName` TEXT, `total_time` TEXT, `pub_date` TEXT, `desc` TEXT, `logo_link` TEXT, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_play` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `played` INTEGER NOT NULL, `itunes_id` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row no matter how often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '418bf6a77bf34993a84a852a28b5e475')");
      }

      // Used for destructive migration: it drops only the five entity tables and then lets each
      // registered callback react.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `SubscribedEpisodes`");
        _db.execSQL("DROP TABLE IF EXISTS `SubscribedPodcast`");
        _db.execSQL("DROP TABLE IF EXISTS `offline_episodes`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_position`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_play`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file and passes the new database to each registered
      // callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and the invalidation tracker set up before user callbacks
        // run, so whatever they do already goes through a tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's full-text sync triggers before migration SQL runs; no table here is
        // full-text, so there is normally nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to happen after migrations here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Each table's expected columns, foreign keys and indexes are compared with what
      // TableInfo.read finds in the file. The first table that differs ends the check with
      // valid=false, so later tables are not examined.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSubscribedEpisodes = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, type, not-null, primary-key position (1 for the key, 0
        // otherwise) and default value; id is the only key column in every table.
        _columnsSubscribedEpisodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("itunes_id", new TableInfo.Column("itunes_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("episode_name", new TableInfo.Column("episode_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("pub_date", new TableInfo.Column("pub_date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("mp3link", new TableInfo.Column("mp3link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("length", new TableInfo.Column("length", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedEpisodes.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscribedEpisodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscribedEpisodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscribedEpisodes = new TableInfo("SubscribedEpisodes", _columnsSubscribedEpisodes, _foreignKeysSubscribedEpisodes, _indicesSubscribedEpisodes);
        final TableInfo _existingSubscribedEpisodes = TableInfo.read(_db, "SubscribedEpisodes");
        // For example, a file whose SubscribedEpisodes table lacks the type column reads back
        // eight columns, fails this equals check and reports both layouts.
        if (! _infoSubscribedEpisodes.equals(_existingSubscribedEpisodes)) {
          return new RoomOpenHelper.ValidationResult(false, "SubscribedEpisodes(com.zenverix.app.database.SubscribedEpisodes).\n"
                  + " Expected:\n" + _infoSubscribedEpisodes + "\n"
                  + " Found:\n" + _existingSubscribedEpisodes);
        }
        // SubscribedPodcast expects twelve columns including auth_header, which older files gain
        // through MIGRATION_2_3.
        final HashMap<String, TableInfo.Column> _columnsSubscribedPodcast = new HashMap<String, TableInfo.Column>(12);
        _columnsSubscribedPodcast.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("itunid", new TableInfo.Column("itunid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("pod_image", new TableInfo.Column("pod_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("pod_title", new TableInfo.Column("pod_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("pod_author", new TableInfo.Column("pod_author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("pubDate", new TableInfo.Column("pubDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("genreIds", new TableInfo.Column("genreIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("feed_url", new TableInfo.Column("feed_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match the DEFAULT 0 in the CREATE statement above, or validation
        // fails for new files.
        _columnsSubscribedPodcast.put("isListSorted", new TableInfo.Column("isListSorted", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSubscribedPodcast.put("auth_header", new TableInfo.Column("auth_header", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscribedPodcast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscribedPodcast = new HashSet<TableInfo.Index>(1);
        // The unique itunid index is part of the expected layout, so a file without it fails
        // validation.
        _indicesSubscribedPodcast.add(new TableInfo.Index("index_SubscribedPodcast_itunid", true, Arrays.asList("itunid")));
        final TableInfo _infoSubscribedPodcast = new TableInfo("SubscribedPodcast", _columnsSubscribedPodcast, _foreignKeysSubscribedPodcast, _indicesSubscribedPodcast);
        final TableInfo _existingSubscribedPodcast = TableInfo.read(_db, "SubscribedPodcast");
        if (! _infoSubscribedPodcast.equals(_existingSubscribedPodcast)) {
          return new RoomOpenHelper.ValidationResult(false, "SubscribedPodcast(com.zenverix.app.database.SubscribedPodcast).\n"
                  + " Expected:\n" + _infoSubscribedPodcast + "\n"
                  + " Found:\n" + _existingSubscribedPodcast);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineEpisodes = new HashMap<String, TableInfo.Column>(13);
        _columnsOfflineEpisodes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("podcastName", new TableInfo.Column("podcastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("mp3_link", new TableInfo.Column("mp3_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // download_id and status are the only NOT NULL columns in this table besides id.
        _columnsOfflineEpisodes.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A version-1 file gets this column from MIGRATION_1_2 as nullable TEXT, which is what
        // this entry expects.
        _columnsOfflineEpisodes.put("pub_date", new TableInfo.Column("pub_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("logo_link", new TableInfo.Column("logo_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineEpisodes.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineEpisodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineEpisodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineEpisodes = new TableInfo("offline_episodes", _columnsOfflineEpisodes, _foreignKeysOfflineEpisodes, _indicesOfflineEpisodes);
        final TableInfo _existingOfflineEpisodes = TableInfo.read(_db, "offline_episodes");
        if (! _infoOfflineEpisodes.equals(_existingOfflineEpisodes)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_episodes(com.zenverix.app.database.OfflineEpisode).\n"
                  + " Expected:\n" + _infoOfflineEpisodes + "\n"
                  + " Found:\n" + _existingOfflineEpisodes);
        }
        final HashMap<String, TableInfo.Column> _columnsEpisodePosition = new HashMap<String, TableInfo.Column>(12);
        _columnsEpisodePosition.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("mp3_link", new TableInfo.Column("mp3_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // position is the only NOT NULL column here besides id; MIGRATION_1_2 adds the other
        // columns as nullable TEXT or INTEGER, matching these entries.
        _columnsEpisodePosition.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("collection_id", new TableInfo.Column("collection_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("podcastName", new TableInfo.Column("podcastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("total_time", new TableInfo.Column("total_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("pub_date", new TableInfo.Column("pub_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("desc", new TableInfo.Column("desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("logo_link", new TableInfo.Column("logo_link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePosition.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodePosition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodePosition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodePosition = new TableInfo("episode_position", _columnsEpisodePosition, _foreignKeysEpisodePosition, _indicesEpisodePosition);
        final TableInfo _existingEpisodePosition = TableInfo.read(_db, "episode_position");
        if (! _infoEpisodePosition.equals(_existingEpisodePosition)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_position(com.zenverix.app.database.EpisodePosition).\n"
                  + " Expected:\n" + _infoEpisodePosition + "\n"
                  + " Found:\n" + _existingEpisodePosition);
        }
        // episode_play exists only from version 4 onward; MIGRATION_3_4 creates it for older
        // files.
        final HashMap<String, TableInfo.Column> _columnsEpisodePlay = new HashMap<String, TableInfo.Column>(4);
        _columnsEpisodePlay.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePlay.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Matches the episode_play table created both here and by MIGRATION_3_4, including NOT
        // NULL on played.
        _columnsEpisodePlay.put("played", new TableInfo.Column("played", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePlay.put("itunes_id", new TableInfo.Column("itunes_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodePlay = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodePlay = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodePlay = new TableInfo("episode_play", _columnsEpisodePlay, _foreignKeysEpisodePlay, _indicesEpisodePlay);
        final TableInfo _existingEpisodePlay = TableInfo.read(_db, "episode_play");
        if (! _infoEpisodePlay.equals(_existingEpisodePlay)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_play(com.zenverix.app.database.EpisodePlay).\n"
                  + " Expected:\n" + _infoEpisodePlay + "\n"
                  + " Found:\n" + _existingEpisodePlay);
        }
        // Reached only when all five tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "418bf6a77bf34993a84a852a28b5e475", "6c7e28c514c5775681fc4a8028691af6");
    // The file name comes from the builder configuration, and the callback above drives creation,
    // migration and opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The SQLite helper itself comes from the factory in the configuration, so the open logic
    // above works with any SupportSQLiteOpenHelper implementation.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The fast path reads the volatile field without a lock; only the first callers lock, and the
  // second null check inside stops two threads from creating two instances.
  @Override
  public EpisodePositionDao episodePositionDao() {
    if (episodePositionDao != null) {
      return episodePositionDao;
    } else {
      synchronized(this) {
        if(episodePositionDao == null) {
          episodePositionDao = new EpisodePositionDaoImpl(this);
        }
        return episodePositionDao;
      }
    }
  }

  // Keeps its own EpisodePositionDaoImpl, separate from the one returned by episodePositionDao,
  // though both work on this database.
  @Override
  public EpisodePositionDao subscribedEpisodeDao() {
    if (subscribedEpisodeDao != null) {
      return subscribedEpisodeDao;
    } else {
      synchronized(this) {
        if(subscribedEpisodeDao == null) {
          subscribedEpisodeDao = new EpisodePositionDaoImpl(this);
        }
        return subscribedEpisodeDao;
      }
    }
  }

  // Declared as DownloadDao but backed by SubscribedPodcastDaoImpl.
  @Override
  public DownloadDao subscribedPodcastDao() {
    if (subscribedPodcastDao != null) {
      return subscribedPodcastDao;
    } else {
      synchronized(this) {
        if(subscribedPodcastDao == null) {
          subscribedPodcastDao = new SubscribedPodcastDaoImpl(this);
        }
        return subscribedPodcastDao;
      }
    }
  }

  // Same lazy, once-only creation as the other getters.
  @Override
  public OfflineEpisodeDao offlineEpisodeDao() {
    if (offlineEpisodeDao != null) {
      return offlineEpisodeDao;
    } else {
      synchronized(this) {
        if(offlineEpisodeDao == null) {
          offlineEpisodeDao = new OfflineEpisodeDaoImpl(this);
        }
        return offlineEpisodeDao;
      }
    }
  }

  // Same pattern, giving one EpisodePlayDaoImpl per database instance.
  @Override
  public EpisodePlayDao episodePlayDao() {
    if (episodePlayDao != null) {
      return episodePlayDao;
    } else {
      synchronized(this) {
        if(episodePlayDao == null) {
          episodePlayDao = new EpisodePlayDaoImpl(this);
        }
        return episodePlayDao;
      }
    }
  }
}
