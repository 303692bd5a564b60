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
 * Despite the name, every query here targets SubscribedPodcast; SubscribedPodcastDaoImpl fills it.
 */
@Dao
public interface DownloadDao {

    @Query("SELECT * FROM SubscribedPodcast ORDER BY pubDate desc")
    LiveData<List<SubscribedPodcast>> observeAll();

    @Query("SELECT * FROM SubscribedPodcast")
    List<SubscribedPodcast> getAll();

    @Query("SELECT * FROM SubscribedPodcast WHERE pod_title =:podTitle")
    LiveData<SubscribedPodcast> observeByTitle(String podTitle);

    @Query("SELECT * FROM SubscribedPodcast WHERE itunid =:itunesId")
    LiveData<SubscribedPodcast> observeByItunesId(String itunesId);

    /**
     * Both keys must match. A null for either key never matches, so null is emitted.
     */
    @Query("SELECT * FROM SubscribedPodcast WHERE pod_title =:podTitle AND pod_author =:podAuthor")
    LiveData<SubscribedPodcast> observeByTitleAndAuthor(String podTitle, String podAuthor);

    /**
     * A row with the same itunid is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SubscribedPodcast subscribedPodcast);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void update(SubscribedPodcast subscribedPodcast);

    @Delete
    void delete(SubscribedPodcast subscribedPodcast);

    /**
     * Deletes the subscription with this iTunes id; null matches no row.
     */
    @Query("DELETE FROM SubscribedPodcast WHERE itunid = :itunesId")
    void deleteByItunesId(String itunesId);
}
