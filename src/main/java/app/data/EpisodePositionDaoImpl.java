package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps EpisodePosition to episode_position. Column names in the SQL and in the cursor lookups must
 * match the table exactly, including podcastName, the one camelCase column.
 */
public final class EpisodePositionDaoImpl implements EpisodePositionDao {
    private final androidx.room.h_2 database;

    private final r0.b_2<EpisodePosition> insertionAdapter;

    private final r0.a_2<EpisodePosition> updateAdapter;

    private final r0.e_2 deleteAllQuery;

    public EpisodePositionDaoImpl(final androidx.room.h_2 database) {
        this.database = database;
        this.insertionAdapter = new r0.b_2<EpisodePosition>(database) {
            @Override
            public String d() {
                // desc is backquoted because DESC is an SQL keyword. Bind positions 1 to 12 follow
                // this column list, and nullif stores an id of 0 as NULL.
                return "INSERT OR ABORT INTO `episode_position` (`id`,`mp3_link`,`file_name`,`position`,`collection_id`,`title`,`podcastName`,`total_time`,`pub_date`,`desc`,`logo_link`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(final u0.f_2 statement, final EpisodePosition entity) {
                statement.W(1, entity.getId());
                if (entity.getMp3Link() == null) {
                    statement.D(2);
                }
                else {
                    statement.v(2, entity.getMp3Link());
                }
                if (entity.getFileName() == null) {
                    statement.D(3);
                }
                else {
                    statement.v(3, entity.getFileName());
                }
                // position is a primitive long, so it is always bound as a number, never as NULL.
                statement.W(4, entity.getPosition());
                if (entity.getCollectionId() == null) {
                    statement.D(5);
                }
                else {
                    statement.v(5, entity.getCollectionId());
                }
                if (entity.getTitle() == null) {
                    statement.D(6);
                }
                else {
                    statement.v(6, entity.getTitle());
                }
                if (entity.getPodcastName() == null) {
                    statement.D(7);
                }
                else {
                    statement.v(7, entity.getPodcastName());
                }
                if (entity.getTotalTime() == null) {
                    statement.D(8);
                }
                else {
                    statement.v(8, entity.getTotalTime());
                }
                if (entity.getPubDate() == null) {
                    statement.D(9);
                }
                else {
                    statement.v(9, entity.getPubDate());
                }
                if (entity.getDesc() == null) {
                    statement.D(10);
                }
                else {
                    statement.v(10, entity.getDesc());
                }
                if (entity.getLogoLink() == null) {
                    statement.D(11);
                }
                else {
                    statement.v(11, entity.getLogoLink());
                }
                final Long _tmp;
                // The Date passes through DateConverter: a null date binds NULL, and any other
                // date binds its epoch milliseconds.
                _tmp = DateConverter.toTimestamp(entity.getDate());
                if (_tmp == null) {
                    statement.D(12);
                }
                else {
                    statement.W(12, _tmp);
                }
            }
        };
        this.updateAdapter = new r0.a_2<EpisodePosition>(database) {
            @Override
            public String d() {
                // Thirteen placeholders: 1 to 12 are the new values and 13 is the id in the WHERE
                // clause. Both id slots take getId(), so the id never changes, and an id with no
                // row updates nothing.
                return "UPDATE OR ABORT `episode_position` SET `id` = ?,`mp3_link` = ?,`file_name` = ?,`position` = ?,`collection_id` = ?,`title` = ?,`podcastName` = ?,`total_time` = ?,`pub_date` = ?,`desc` = ?,`logo_link` = ?,`date` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final u0.f_2 statement, final EpisodePosition entity) {
                statement.W(1, entity.getId());
                if (entity.getMp3Link() == null) {
                    statement.D(2);
                }
                else {
                    statement.v(2, entity.getMp3Link());
                }
                if (entity.getFileName() == null) {
                    statement.D(3);
                }
                else {
                    statement.v(3, entity.getFileName());
                }
                statement.W(4, entity.getPosition());
                if (entity.getCollectionId() == null) {
                    statement.D(5);
                }
                else {
                    statement.v(5, entity.getCollectionId());
                }
                if (entity.getTitle() == null) {
                    statement.D(6);
                }
                else {
                    statement.v(6, entity.getTitle());
                }
                if (entity.getPodcastName() == null) {
                    statement.D(7);
                }
                else {
                    statement.v(7, entity.getPodcastName());
                }
                if (entity.getTotalTime() == null) {
                    statement.D(8);
                }
                else {
                    statement.v(8, entity.getTotalTime());
                }
                if (entity.getPubDate() == null) {
                    statement.D(9);
                }
                else {
                    statement.v(9, entity.getPubDate());
                }
                if (entity.getDesc() == null) {
                    statement.D(10);
                }
                else {
                    statement.v(10, entity.getDesc());
                }
                if (entity.getLogoLink() == null) {
                    statement.D(11);
                }
                else {
                    statement.v(11, entity.getLogoLink());
                }
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(entity.getDate());
                if (_tmp == null) {
                    statement.D(12);
                }
                else {
                    statement.W(12, _tmp);
                }
                statement.W(13, entity.getId());
            }
        };
        this.deleteAllQuery = new r0.e_2(database) {
            @Override
            public String d() {
                // Empties the whole table, with no filter.
                final String _query = "DELETE FROM episode_position";
                return _query;
            }
        };
    }

    @Override
    public Long insert(final EpisodePosition episodePosition) {
        // database.t() is reached only when the insert returns; database.g() runs in finally
        // whether or not it throws, so an aborted insert still reaches it.
        this.database.b();
        this.database.c();
        try {
            final long _result = this.insertionAdapter.i(episodePosition);
            this.database.t();
            return _result;
        } finally {
            this.database.g();
        }
    }

    @Override
    public void update(final EpisodePosition episodePosition) {
        this.database.b();
        this.database.c();
        try {
            // Same pattern as insert: database.t() is reached only after the update returns.
            this.updateAdapter.h(episodePosition);
            this.database.t();
        } finally {
            this.database.g();
        }
    }

    @Override
    public void deleteAll() {
        this.database.b();
        // The statement is taken from deleteAllQuery before database.c() and passed to
        // deleteAllQuery.f in finally on every path.
        final u0.f_2 _stmt = this.deleteAllQuery.a();
        this.database.c();
        try {
            _stmt.z();
            this.database.t();
        } finally {
            this.database.g();
            this.deleteAllQuery.f(_stmt);
        }
    }

    @Override
    public EpisodePosition findByPubDateAndCollection(final String podcastId, final String pubDate) {
        // Placeholder 1 is pub_date and placeholder 2 is collection_id, the reverse of the
        // method's argument order. Swapping the binds below would compare each value against the
        // other column.
        final String _sql = "SELECT * FROM episode_position WHERE pub_date =? AND collection_id =?";
        final r0.d_2 _statement = r0.d_2.f(_sql, 2);
        // A null argument binds NULL, and = NULL is never true in SQL, so the method then returns
        // null.
        if (pubDate == null) {
            _statement.D(1);
        }
        else {
            _statement.v(1, pubDate);
        }
        if (podcastId == null) {
            _statement.D(2);
        }
        else {
            _statement.v(2, podcastId);
        }
        this.database.b();
        final Cursor _cursor = t0.c_2.b(this.database, _statement, false, null);
        try {
            // Indices are looked up by name, so the column order of SELECT * does not matter.
            final int _cursorIndexOfId = t0.b_2.b(_cursor, "id");
            final int _cursorIndexOfMp3Link = t0.b_2.b(_cursor, "mp3_link");
            final int _cursorIndexOfFileName = t0.b_2.b(_cursor, "file_name");
            final int _cursorIndexOfPosition = t0.b_2.b(_cursor, "position");
            final int _cursorIndexOfCollectionId = t0.b_2.b(_cursor, "collection_id");
            final int _cursorIndexOfTitle = t0.b_2.b(_cursor, "title");
            final int _cursorIndexOfPodcastName = t0.b_2.b(_cursor, "podcastName");
            final int _cursorIndexOfTotalTime = t0.b_2.b(_cursor, "total_time");
            final int _cursorIndexOfPubDate = t0.b_2.b(_cursor, "pub_date");
            final int _cursorIndexOfDesc = t0.b_2.b(_cursor, "desc");
            final int _cursorIndexOfLogoLink = t0.b_2.b(_cursor, "logo_link");
            final int _cursorIndexOfDate = t0.b_2.b(_cursor, "date");
            final EpisodePosition _result;
            // Only the first matching row is read; with several matches and no ORDER BY, which one
            // comes back is not fixed. No match returns null.
            if(_cursor.moveToFirst()) {
                _result = new EpisodePosition();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpMp3Link;
                _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
                _result.setMp3Link(_tmpMp3Link);
                final String _tmpFileName;
                _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                _result.setFileName(_tmpFileName);
                final long _tmpPosition;
                _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                _result.setPosition(_tmpPosition);
                final String _tmpCollectionId;
                _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                _result.setCollectionId(_tmpCollectionId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpPodcastName;
                _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
                _result.setPodcastName(_tmpPodcastName);
                final String _tmpTotalTime;
                _tmpTotalTime = _cursor.getString(_cursorIndexOfTotalTime);
                _result.setTotalTime(_tmpTotalTime);
                final String _tmpPubDate;
                _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                _result.setPubDate(_tmpPubDate);
                final String _tmpDesc;
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                _result.setDesc(_tmpDesc);
                final String _tmpLogoLink;
                _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
                _result.setLogoLink(_tmpLogoLink);
                final Date _tmpDate;
                final Long _tmp;
                // isNull is checked first so that a NULL date stays null instead of becoming a
                // number read from the column.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = DateConverter.toDate(_tmp);
                _result.setDate(_tmpDate);
            }
            else {
                _result = null;
            }
            return _result;
        } finally {
            // Cursor and statement are released on every path, including when a read throws.
            _cursor.close();
            _statement.m();
        }
    }

    @Override
    public LiveData<List<EpisodePosition>> observeAll() {
        // Newest date comes first; SQLite sorts NULL lowest, so rows without a date come last.
        final String _sql = "SELECT * FROM episode_position ORDER BY date DESC";
        final r0.d_2 _statement = r0.d_2.f(_sql, 0);
        return this.database.i().d(new String[]{"episode_position"}, false, new Callable<List<EpisodePosition>>() {
            @Override
            public List<EpisodePosition> call() {
                // Each call() opens and closes its own cursor but reuses _statement, which is
                // released only in finalize, so it stays usable for every call.
                final Cursor _cursor = t0.c_2.b(EpisodePositionDaoImpl.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = t0.b_2.b(_cursor, "id");
                    final int _cursorIndexOfMp3Link = t0.b_2.b(_cursor, "mp3_link");
                    final int _cursorIndexOfFileName = t0.b_2.b(_cursor, "file_name");
                    final int _cursorIndexOfPosition = t0.b_2.b(_cursor, "position");
                    final int _cursorIndexOfCollectionId = t0.b_2.b(_cursor, "collection_id");
                    final int _cursorIndexOfTitle = t0.b_2.b(_cursor, "title");
                    final int _cursorIndexOfPodcastName = t0.b_2.b(_cursor, "podcastName");
                    final int _cursorIndexOfTotalTime = t0.b_2.b(_cursor, "total_time");
                    final int _cursorIndexOfPubDate = t0.b_2.b(_cursor, "pub_date");
                    final int _cursorIndexOfDesc = t0.b_2.b(_cursor, "desc");
                    final int _cursorIndexOfLogoLink = t0.b_2.b(_cursor, "logo_link");
                    final int _cursorIndexOfDate = t0.b_2.b(_cursor, "date");
                    // An empty table gives an empty list.
                    final List<EpisodePosition> _result = new ArrayList<EpisodePosition>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final EpisodePosition _item;
                        _item = new EpisodePosition();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpMp3Link;
                        _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
                        _item.setMp3Link(_tmpMp3Link);
                        final String _tmpFileName;
                        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        _item.setFileName(_tmpFileName);
                        final long _tmpPosition;
                        _tmpPosition = _cursor.getLong(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpCollectionId;
                        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
                        _item.setCollectionId(_tmpCollectionId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpPodcastName;
                        _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
                        _item.setPodcastName(_tmpPodcastName);
                        final String _tmpTotalTime;
                        _tmpTotalTime = _cursor.getString(_cursorIndexOfTotalTime);
                        _item.setTotalTime(_tmpTotalTime);
                        final String _tmpPubDate;
                        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                        _item.setPubDate(_tmpPubDate);
                        final String _tmpDesc;
                        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                        _item.setDesc(_tmpDesc);
                        final String _tmpLogoLink;
                        _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
                        _item.setLogoLink(_tmpLogoLink);
                        final Date _tmpDate;
                        final Long _tmp;
                        // Same null check as in findByPubDateAndCollection, so a NULL date yields
                        // a null Date.
                        if (_cursor.isNull(_cursorIndexOfDate)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfDate);
                        }
                        _tmpDate = DateConverter.toDate(_tmp);
                        _item.setDate(_tmpDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Runs only when this Callable is garbage collected, at a time the collector
                // chooses.
                _statement.m();
            }
        });
    }
}
