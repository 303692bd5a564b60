package app.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Despite the name, every query here targets subscribed_podcasts.
 */
@Dao
public interface DownloadDao {

    @Query("SELECT * FROM subscribed_podcasts")
    LiveData<List<SubscribedPodcast>> observeAll();

    @Query("SELECT * FROM subscribed_podcasts")
    List<SubscribedPodcast> getAll();

    @Query("SELECT * FROM subscribed_podcasts WHERE name =:name")
    LiveData<SubscribedPodcast> observeByName(String name);

    @Query("SELECT * FROM subscribed_podcasts WHERE itunes_id =:id")
    LiveData<SubscribedPodcast> observeById(String id);

    /**
     * Both keys must match. A null for either key never matches, so null is emitted.
     */
    @Query("SELECT * FROM subscribed_podcasts WHERE podcast_index_id =:podcastIndexId AND itunes_id =:itunesId")
    LiveData<SubscribedPodcast> observeByKeys(String podcastIndexId, String itunesId);

    /**
     * A conflicting row is skipped silently, with no error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(SubscribedPodcast subscribedPodcast);

    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(SubscribedPodcast subscribedPodcast);

    @Delete
    void delete(SubscribedPodcast subscribedPodcast);
}
