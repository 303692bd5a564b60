/*
 * Declares inserting, listing and deleting by guid for EpisodePlay rows.
 */
package app.data;

import java.util.List;

public interface EpisodePlayDao {
    Long insert(final EpisodePlay episodePlay);

    List<EpisodePlay> getAll();

    void deleteByGuid(String guid);
}
