/*
 * Implements EpisodePositionDao by hand over a Room database: each EpisodePosition field maps to
 * one column of episode_position, with date stored as epoch milliseconds through DateConverter.
 * Insert and update bind all twelve columns through adapters built once in the constructor; update
 * matches the row by id. Each write runs in its own transaction that commits only when the
 * statement returns. findByPubDateAndCollection reads a single row on the calling thread, while
 * observeAll hands Room a query that it reruns whenever episode_position changes and publishes
 * through LiveData.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class EpisodePositionDaoImpl implements EpisodePositionDao {
    private final androidx.room.RoomDatabase database;

    /**
     * Binds an EpisodePosition to the twelve placeholders of its INSERT in column order, id first
     * and date last.
     */
    private final androidx.room.EntityInsertionAdapter<EpisodePosition> insertionAdapter;

    /**
     * Binds the twelve SET values and then the id again for the WHERE clause, thirteen values in
     * all.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<EpisodePosition> updateAdapter;

    /**
     * Prepared DELETE of every row, shared across deleteAll calls through acquire and release.
     */
    private final androidx.room.SharedSQLiteStatement deleteAllQuery;

    public EpisodePositionDaoImpl(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<EpisodePosition>(database) {
            @Override
            public String createQuery() {
                // The column list and the bind indexes below must stay in the same order:
                // placeholder 9 is pub_date, filled from getPubDate(), and placeholder 12 is date.
                // nullif(?, 0) turns an id of 0 into NULL, so a new object with the default id is
                // not inserted with the literal key 0.
                return "INSERT OR ABORT INTO `episode_position` (`id`,`mp3_link`,`file_name`,`position`,`collection_id`,`title`,`podcastName`,`total_time`,`pub_date`,`desc`,`logo_link`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final EpisodePosition entity) {
                // Each string field binds NULL when unset, so absent values are stored as SQL NULL
                // rather than as empty strings.
                statement.bindLong(1, entity.getId());
                if (entity.getMp3Link() == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, entity.getMp3Link());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, entity.getFileName());
                }
                // position is a primitive long, so it is always bound as a number; an object whose
                // position was never set stores 0.
                statement.bindLong(4, entity.getPosition());
                if (entity.getCollectionId() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, entity.getCollectionId());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, entity.getTitle());
                }
                if (entity.getPodcastName() == null) {
                    statement.bindNull(7);
                }
                else {
                    statement.bindString(7, entity.getPodcastName());
                }
                if (entity.getTotalTime() == null) {
                    statement.bindNull(8);
                }
                else {
                    statement.bindString(8, entity.getTotalTime());
                }
                if (entity.getPubDate() == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, entity.getPubDate());
                }
                if (entity.getDesc() == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, entity.getDesc());
                }
                if (entity.getLogoLink() == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, entity.getLogoLink());
                }
                final Long _tmp;
                // toTimestamp gives null for a null date, which binds NULL; otherwise the
                // milliseconds are bound, e.g. a Date whose getTime() is 1000 binds 1000.
                _tmp = DateConverter.toTimestamp(entity.getDate());
                if (_tmp == null) {
                    statement.bindNull(12);
                }
                else {
                    statement.bindLong(12, _tmp);
                }
            }
        };
        this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<EpisodePosition>(database) {
            @Override
            public String createQuery() {
                // Every column is rewritten from the object, so fields left null overwrite stored
                // values with NULL; an object whose id matches no row changes nothing and does not
                // throw.
                return "UPDATE OR ABORT `episode_position` SET `id` = ?,`mp3_link` = ?,`file_name` = ?,`position` = ?,`collection_id` = ?,`title` = ?,`podcastName` = ?,`total_time` = ?,`pub_date` = ?,`desc` = ?,`logo_link` = ?,`date` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final EpisodePosition entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getMp3Link() == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, entity.getMp3Link());
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, entity.getFileName());
                }
                statement.bindLong(4, entity.getPosition());
                if (entity.getCollectionId() == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, entity.getCollectionId());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(6);
                }
                else {
                    statement.bindString(6, entity.getTitle());
                }
                if (entity.getPodcastName() == null) {
                    statement.bindNull(7);
                }
                else {
                    statement.bindString(7, entity.getPodcastName());
                }
                if (entity.getTotalTime() == null) {
                    statement.bindNull(8);
                }
                else {
                    statement.bindString(8, entity.getTotalTime());
                }
                if (entity.getPubDate() == null) {
                    statement.bindNull(9);
                }
                else {
                    statement.bindString(9, entity.getPubDate());
                }
                if (entity.getDesc() == null) {
                    statement.bindNull(10);
                }
                else {
                    statement.bindString(10, entity.getDesc());
                }
                if (entity.getLogoLink() == null) {
                    statement.bindNull(11);
                }
                else {
                    statement.bindString(11, entity.getLogoLink());
                }
                final Long _tmp;
                _tmp = DateConverter.toTimestamp(entity.getDate());
                if (_tmp == null) {
                    statement.bindNull(12);
                }
                else {
                    statement.bindLong(12, _tmp);
                }
                // Index 13 is the WHERE id and reads the same id as index 1, so an update keeps
                // the row's id as it was.
                statement.bindLong(13, entity.getId());
            }
        };
        this.deleteAllQuery = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM episode_position";
                return _query;
            }
        };
    }

    @Override
    public Long insert(final EpisodePosition episodePosition) {
        // database.setTransactionSuccessful() is reached only when the insert returns; database.endTransaction() runs in finally
        // whether or not it throws, so an aborted insert still reaches it.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Returns the row id of the new row; with OR ABORT, a constraint conflict throws here
            // instead and the transaction ends without commit.
            final long _result = this.insertionAdapter.insertAndReturnId(episodePosition);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void update(final EpisodePosition episodePosition) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same pattern as insert: database.setTransactionSuccessful() is reached only after the update returns.
            this.updateAdapter.handle(episodePosition);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is taken from deleteAllQuery before database.beginTransaction() and passed to
        // deleteAllQuery.release in finally on every path.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteAllQuery.acquire();
        this.database.beginTransaction();
        try {
            // Removes every row of episode_position; LiveData from observeAll is then told of the
            // change by Room's invalidation tracker and reloads an empty list.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllQuery.release(_stmt);
        }
    }

    @Override
    public EpisodePosition findByPubDateAndCollection(final String podcastId, final String pubDate) {
        // The placeholders take pub_date first and collection id second, the reverse of the
        // method's parameter order, so pubDate binds to index 1 and podcastId to index 2 below.
        final String _sql = "SELECT * FROM episode_position WHERE pub_date =? AND collection_id =?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        // A null argument binds NULL, and a comparison with NULL is never true in SQL, so a null
        // pubDate or podcastId always makes the method return null.
        if (pubDate == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, pubDate);
        }
        if (podcastId == null) {
            _statement.bindNull(2);
        }
        else {
            _statement.bindString(2, podcastId);
        }
        this.database.assertNotSuspendingTransaction();
        // Runs on the caller's thread with no copy of the cursor; the cursor is closed and the
        // query released in finally even if mapping throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            // All twelve column indexes are looked up by name; a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMp3Link = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
            final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
            final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final int _cursorIndexOfCollectionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
            final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPodcastName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
            final int _cursorIndexOfTotalTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
            final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
            final int _cursorIndexOfDesc = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfLogoLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
            final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final EpisodePosition _result;
            // Only the first matching row is mapped; if several rows share pub_date and
            // collection_id, the rest are ignored, and the query sets no order, so which one comes
            // first is not fixed.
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
                // The NULL check is needed because getLong returns 0 for a NULL column, which
                // would turn a missing date into the epoch instead of null.
                if (_cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(_cursorIndexOfDate);
                }
                // toDate(null) gives null; otherwise the stored milliseconds become a Date, e.g.
                // 1000 becomes one second after the epoch.
                _tmpDate = DateConverter.toDate(_tmp);
                _result.setDate(_tmpDate);
            }
            else {
                // No row matched, so null is returned rather than an empty object; callers must
                // check for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Gives the query object back to Room's pool; it must not be used after this.
            _statement.release();
        }
    }

    @Override
    public LiveData<List<EpisodePosition>> observeAll() {
        // DESC puts the latest date first, and SQLite sorts NULL as the smallest value, so dates
        // 5, 9 and NULL come back as 9, 5, NULL.
        final String _sql = "SELECT * FROM episode_position ORDER BY date DESC";
        // Acquired once per observeAll call and shared by every rerun of the callable below, so it
        // is not released after each query.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // createLiveData watches the episode_position table, and false means the query does not
        // run in a transaction. Room runs call() off the main thread when the LiveData becomes
        // active and again after each change to the table.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"episode_position"}, false, new Callable<List<EpisodePosition>>() {
            @Override
            public List<EpisodePosition> call() {
                // Reaches the outer class's database from the anonymous class; each rerun opens a
                // new cursor over the same shared statement.
                final Cursor _cursor = androidx.room.util.DBUtil.query(EpisodePositionDaoImpl.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMp3Link = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
                    final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
                    final int _cursorIndexOfPosition = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfCollectionId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfPodcastName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
                    final int _cursorIndexOfTotalTime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "total_time");
                    final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
                    final int _cursorIndexOfDesc = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
                    final int _cursorIndexOfLogoLink = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
                    final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                    // A new list on each run, so an empty table publishes an empty list rather
                    // than null.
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
                        // Same NULL check as in findByPubDateAndCollection, so a missing date maps
                        // to null rather than to the epoch.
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
                    // Only the cursor is closed here; the shared _statement stays acquired for the
                    // next rerun.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query object goes back to the pool only when the garbage collector finalizes
                // this callable, so when that happens depends on collection timing.
                _statement.release();
            }
        });
    }
}
