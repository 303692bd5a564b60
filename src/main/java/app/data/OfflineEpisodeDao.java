/*
 * Declares the queries on offline_episodes. LiveData methods deliver their results again whenever
 * the table changes, blocking lookups run by file name and by status, and insert, update and
 * delete write rows, with update and delete matching rows by id. Insert and update both abort on a
 * constraint conflict rather than replace the row.
 */
package app.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface OfflineEpisodeDao {

    @Query("SELECT * FROM offline_episodes WHERE status =:status")
    LiveData<List<OfflineEpisode>> observeByStatus(int status);

    @Query("SELECT * FROM offline_episodes WHERE collection_id =:collectionId")
    LiveData<List<OfflineEpisode>> observeByCollectionId(String collectionId);

    /**
     * Returns null when no row has this file name; if several rows do, only the first is returned.
     */
    @Query("SELECT * FROM offline_episodes WHERE file_name =:fileName")
    OfflineEpisode getByFileName(String fileName);

    @Query("SELECT * FROM offline_episodes WHERE status =:status")
    List<OfflineEpisode> getByStatus(int status);

    @Query("SELECT * FROM offline_episodes WHERE mp3_link =:mp3Link")
    LiveData<OfflineEpisode> observeByMp3Link(String mp3Link);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    Long insert(OfflineEpisode offlineEpisode);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(OfflineEpisode offlineEpisode);

    @Delete
    void delete(OfflineEpisode offlineEpisode);
}
