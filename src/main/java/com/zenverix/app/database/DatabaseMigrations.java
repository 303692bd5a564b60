/*
 * Holds the Room migrations that bring an older on-device database up to schema version 4, one
 * version at a time. Room chains them by their start and end numbers, so a version-1 database runs
 * 1→2, 2→3 and 3→4 in that order. Each step only adds columns or a table and rewrites no existing
 * rows. The resulting columns must match what the schema check in SonnetDatabase_Impl expects, or
 * opening fails.
 */
package com.zenverix.app.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DatabaseMigrations {
    public DatabaseMigrations() {
    }

    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Same statement the fresh-install path uses for episode_play, so upgraded and new
            // databases end up with identical tables.
            database.execSQL("CREATE TABLE IF NOT EXISTS `episode_play` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `guid` TEXT, `played` INTEGER NOT NULL, `itunes_id` TEXT)");
        }
    };


    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Added as nullable TEXT with no default, so existing subscriptions read null for it.
            database.execSQL("ALTER TABLE SubscribedPodcast  ADD COLUMN auth_header TEXT");
        }
    };


    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN collection_id TEXT");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN title TEXT");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN podcastName TEXT");
            // desc is quoted because DESC is an SQL keyword.
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN \"desc\" TEXT");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN logo_link TEXT");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN total_time TEXT");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN date INTEGER");
            database.execSQL("ALTER TABLE episode_position  ADD COLUMN pub_date TEXT");
            database.execSQL("ALTER TABLE offline_episodes  ADD COLUMN pub_date TEXT");
        }
    };

}
