/*
 * Room database holding the app's DAOs, kept as one instance per process. getInstance builds it on
 * the first call, registering the three version migrations, and returns that same object
 * afterwards. The method is synchronized, so concurrent first calls cannot build two instances.
 */
package com.zenverix.app.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.data.EpisodePlayDao;
import app.data.EpisodePositionDao;
import app.data.DownloadDao;
import app.data.OfflineEpisodeDao;

public abstract class SonnetDatabase extends RoomDatabase {

    private static String DATABASE_NAME = "sonnet_database";
    private static SonnetDatabase INSTANCE;

    public abstract EpisodePositionDao episodePositionDao();

    /**
     * Returns the same DAO type as episodePositionDao.
     */
    public abstract EpisodePositionDao subscribedEpisodeDao();

    public abstract DownloadDao subscribedPodcastDao();

    public abstract OfflineEpisodeDao offlineEpisodeDao();

    public abstract EpisodePlayDao episodePlayDao();


    public static synchronized SonnetDatabase getInstance(Context context) {

        // Later calls ignore their context, since the first instance is reused.
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context, SonnetDatabase.class, DATABASE_NAME).
                    addMigrations(DatabaseMigrations.MIGRATION_1_2).
                    addMigrations(DatabaseMigrations.MIGRATION_2_3)
                    .addMigrations(DatabaseMigrations.MIGRATION_3_4).build();
        }
        return INSTANCE;
    }
}
