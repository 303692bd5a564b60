/*
 * Implements EpisodePlayDao by hand over a Room database: inserts go through an insertion adapter,
 * reads map each cursor row to a new EpisodePlay, and deletes reuse one prepared statement. Each
 * write runs inside its own transaction, opened with beginTransaction and closed in finally, and
 * committed only if the statement returns, so a failed statement leaves nothing committed. Reads
 * run on the caller's thread without an explicit transaction. The constructor builds the insertion
 * adapter and the delete statement once, and every later call reuses them.
 */
package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class EpisodePlayDaoImpl implements EpisodePlayDao {
    private final androidx.room.RoomDatabase database;

    /**
     * Built once in the constructor and reused by every insert; it binds an EpisodePlay to the
     * four placeholders in column order id, guid, played, itunes_id.
     */
    private final androidx.room.EntityInsertionAdapter<EpisodePlay> insertionAdapter;

    /**
     * Prepared DELETE by guid, shared across deleteByGuid calls through acquire and release.
     */
    private final androidx.room.SharedSQLiteStatement deleteQuery;

    public EpisodePlayDaoImpl(final androidx.room.RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<EpisodePlay>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends NULL in place of an id of 0, so a new EpisodePlay with the
                // default id 0 is inserted with a NULL key rather than the literal 0; OR ABORT
                // makes a constraint conflict throw, and the caller's transaction then ends
                // without commit.
                return "INSERT OR ABORT INTO `episode_play` (`id`,`guid`,`played`,`itunes_id`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final EpisodePlay entity) {
                // A guid or itunes id that was never set reaches the statement as '' because the
                // getters map null to an empty string.
                statement.bindLong(1, entity.getId());
                if (entity.getGuid() == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, entity.getGuid());
                }
                final int _tmp;
                // played is stored as the integer 1 or 0; getAll turns any nonzero value back into
                // true.
                _tmp = entity.getPlayed() ? 1 : 0;
                statement.bindLong(3, _tmp);
                if (entity.getItunesId() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, entity.getItunesId());
                }
            }
        };
        new androidx.room.EntityDeletionOrUpdateAdapter<EpisodePlay>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `episode_play` SET `id` = ?,`guid` = ?,`played` = ?,`itunes_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final androidx.sqlite.db.SupportSQLiteStatement statement, final EpisodePlay entity) {
                statement.bindLong(1, entity.getId());
                if (entity.getGuid() == null) {
                    statement.bindNull(2);
                }
                else {
                    statement.bindString(2, entity.getGuid());
                }
                final int _tmp;
                _tmp = entity.getPlayed() ? 1 : 0;
                statement.bindLong(3, _tmp);
                if (entity.getItunesId() == null) {
                    statement.bindNull(4);
                }
                else {
                    statement.bindString(4, entity.getItunesId());
                }
                statement.bindLong(5, entity.getId());
            }
        };
        new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM episode_play";
                return _query;
            }
        };
        new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE episode_play SET played=? WHERE guid=?";
                return _query;
            }
        };
        this.deleteQuery = new androidx.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM episode_play WHERE guid = ?";
                return _query;
            }
        };
    }

    @Override
    public Long insert(final EpisodePlay episodePlay) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it throws if it is.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAndReturnId returns the row id of the inserted row, which insert hands back
            // boxed as a Long.
            final long _result = this.insertionAdapter.insertAndReturnId(episodePlay);
            // database.setTransactionSuccessful() is reached only when the insert returns, while database.endTransaction() runs in
            // finally on every path.
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<EpisodePlay> getAll() {
        final String _sql = "SELECT * FROM episode_play";
        // Takes a pooled query object with zero bind arguments; release() in finally returns it to
        // the pool.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // false asks Room not to copy the cursor into memory, so the cursor must stay open until
        // the loop ends; it is closed in finally.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are resolved by name once, before the loop; getColumnIndexOrThrow
            // throws IllegalArgumentException if a column such as itunes_id is absent from the
            // result.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            final int _cursorIndexOfPlayed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "played");
            final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunes_id");
            // Sized from getCount() so the list holds every row without growing; an empty table
            // gives an empty list, not null.
            final List<EpisodePlay> _result = new ArrayList<EpisodePlay>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EpisodePlay _item;
                _item = new EpisodePlay();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpGuid;
                // getString returns null for a NULL column, which is stored as is; getGuid() later
                // reports it as ''.
                _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                _item.setGuid(_tmpGuid);
                final boolean _tmpPlayed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPlayed);
                // Any nonzero stored value reads as played, e.g. 1 gives true and 0 gives false.
                _tmpPlayed = _tmp != 0;
                _item.setPlayed(_tmpPlayed);
                final String _tmpItunesId;
                _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                _item.setItunesId(_tmpItunesId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByGuid(final String guid) {
        this.database.assertNotSuspendingTransaction();
        // Hands out the single compiled statement held by deleteQuery; it is bound afresh on each
        // call and given back by release in finally.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = this.deleteQuery.acquire();
        // A null guid binds NULL, and since guid = NULL is never true in SQL, such a call deletes
        // no rows.
        if (guid == null) {
            _stmt.bindNull(1);
        }
        else {
            _stmt.bindString(1, guid);
        }
        this.database.beginTransaction();
        try {
            // Deletes every row whose guid matches, so duplicate guids are all removed in one
            // call.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement goes back to deleteQuery after the transaction has ended, on success
            // and on failure alike.
            this.deleteQuery.release(_stmt);
        }
    }
}
