/*
 * Declares saving, updating, finding by pub_date and collection id, observing and clearing
 * EpisodePosition rows; observeAll returns LiveData that follows the table.
 */
package app.data;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface EpisodePositionDao {
    Long insert(EpisodePosition episodePosition);

    void update(EpisodePosition episodePosition);

    EpisodePosition findByPubDateAndCollection(String podcastId, String pubDate);

    LiveData<List<EpisodePosition>> observeAll();

    void deleteAll();
}
