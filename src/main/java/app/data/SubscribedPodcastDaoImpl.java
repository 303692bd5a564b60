/*
 * Maps SubscribedPodcast objects to and from rows of the SubscribedPodcast table through Room's
 * statement adapters, shared statements and cursors. The constructor prepares insert, delete,
 * update and delete-by-itunid statements once, and each write method wraps one of them in a
 * transaction that commits only if the statement returns without throwing. Reads come in two
 * forms: getAll runs once on the calling thread, while the observe methods bind their arguments up
 * front and give a Callable to the invalidation tracker, which reruns it after writes mark the
 * table changed. Every read copies the same twelve columns into a fresh SubscribedPodcast,
 * converting genreIds through Converters and isListSorted between Boolean and integer.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fulfils the DownloadDao contract; every statement below reads or writes only the
 * SubscribedPodcast table.
 */
public final class SubscribedPodcastDaoImpl implements DownloadDao {
    /**
     * Database that runs every statement here; the writes open and close their transactions on it,
     * and the observers register with its invalidation tracker.
     */
    private final RoomDatabase db;

    /**
     * Insert statement compiled for this DAO and reused on every insert call; it also yields the
     * rowid of the written row.
     */
    private final androidx.room.EntityInsertionAdapter<SubscribedPodcast> insertAdapter;

    /**
     * Delete statement keyed only by the row id, so every other field of the passed podcast is
     * ignored.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<SubscribedPodcast> deleteAdapter;

    /**
     * Update statement that rewrites all twelve columns of the row whose id matches the podcast's
     * row id.
     */
    private final androidx.room.EntityDeletionOrUpdateAdapter<SubscribedPodcast> updateAdapter;

    /**
     * Shared statement for deleting by itunid; acquire gives out the cached statement when it is
     * free and a fresh one otherwise, so each use must be followed by release.
     */
    private final androidx.room.SharedSQLiteStatement deleteByItunesIdQuery;

    public SubscribedPodcastDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new androidx.room.EntityInsertionAdapter<SubscribedPodcast>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a row id of 0 into NULL so SQLite assigns a new id; any other
                // id is written as given, and OR REPLACE swaps out an existing row that conflicts
                // with it. Example: id 0 inserts a new row, id 7 overwrites row 7.
                return "INSERT OR REPLACE INTO `SubscribedPodcast` (`id`,`itunid`,`pod_image`,`pod_title`,`pod_author`,`language`,`description`,`pubDate`,`genreIds`,`feed_url`,`isListSorted`,`auth_header`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SubscribedPodcast value) {
                // The row id is bound as is; the SQL's nullif decides whether it means a new row.
                stmt.bindLong(1, value.getRowId());
                // bindString does not take null, so each nullable text field branches to bindNull
                // and the column is stored as SQL NULL.
                if (value.getItunesId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getItunesId());
                }

                if (value.getPodImage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPodImage());
                }

                if (value.getPodTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPodTitle());
                }

                if (value.getPodAuthor() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPodAuthor());
                }

                if (value.getLanguage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLanguage());
                }

                if (value.getDescription() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDescription());
                }

                if (value.getPubDate() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPubDate());
                }

                // The genre id array is joined by Converters into one text value; a null result
                // leaves the genreIds column NULL.
                final String _tmp = Converters.fromStringArray(value.getGenreIds());
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp);
                }

                if (value.getFeedUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFeedUrl());
                }

                // isListSorted has three states: null is stored as NULL, true as 1 and false as 0.
                final Integer _tmp_1;
                if (value.getIsListSorted() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getIsListSorted() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, _tmp_1);
                }

                // Placeholder 12 is the last one, so the twelve bound positions line up with the
                // twelve listed columns.
                if (value.getAuthHeader() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAuthHeader());
                }
            }
        };
        this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<SubscribedPodcast>(__db) {
            @Override
            public String createQuery() {
                // A row whose id is not in the table makes this delete affect nothing, without an
                // error.
                return "DELETE FROM `SubscribedPodcast` WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SubscribedPodcast value) {
                // Only the row id is bound; the placeholder count must stay at one to match the
                // query.
                stmt.bindLong(1, value.getRowId());
            }
        };
        this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<SubscribedPodcast>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw and undo this statement. The id is set
                // to its own value, because placeholders 1 and 13 both receive the same row id.
                return "UPDATE OR ABORT `SubscribedPodcast` SET `id` = ?,`itunid` = ?,`pod_image` = ?,`pod_title` = ?,`pod_author` = ?,`language` = ?,`description` = ?,`pubDate` = ?,`genreIds` = ?,`feed_url` = ?,`isListSorted` = ?,`auth_header` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, SubscribedPodcast value) {
                // Positions 1 to 12 follow the insert's column order, but the id goes in raw here
                // with no nullif, so a podcast with id 0 targets a row with id 0.
                stmt.bindLong(1, value.getRowId());
                if (value.getItunesId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getItunesId());
                }

                if (value.getPodImage() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPodImage());
                }

                if (value.getPodTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPodTitle());
                }

                if (value.getPodAuthor() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPodAuthor());
                }

                if (value.getLanguage() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLanguage());
                }

                if (value.getDescription() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDescription());
                }

                if (value.getPubDate() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPubDate());
                }

                // Same conversion as the insert, so an updated row stores genre ids in the same
                // text form that reads turn back into an array.
                final String _tmp = Converters.fromStringArray(value.getGenreIds());
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, _tmp);
                }

                if (value.getFeedUrl() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getFeedUrl());
                }

                // Same three-way Boolean mapping as the insert: NULL, 1 or 0.
                final Integer _tmp_1;
                if (value.getIsListSorted() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getIsListSorted() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, _tmp_1);
                }

                if (value.getAuthHeader() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getAuthHeader());
                }

                // Placeholder 13 fills the WHERE clause; example: a podcast with row id 7 updates
                // only the row with id 7, and if none exists nothing changes.
                stmt.bindLong(13, value.getRowId());
            }
        };
        new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM SubscribedPodcast";
                return _query;
            }
        };
        this.deleteByItunesIdQuery = new androidx.room.SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose itunid equals the bound value, so duplicates sharing one
                // itunid all go at once.
                return "DELETE FROM SubscribedPodcast WHERE itunid = ?";
            }
        };
    }

    @Override
    public void insert(final SubscribedPodcast podcast) {
        // Room's check that this blocking call is not made from inside a suspending transaction;
        // it runs before any database work starts.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The rowid SQLite reports is narrowed to int and written back onto the podcast, so a
            // later update or delete of the same object targets the new row. Example: id 0 goes in
            // as NULL, SQLite picks 15, and the podcast's row id becomes 15.
            podcast.setRowId((int) insertAdapter.insertAndReturnId(podcast));
            // Marks the transaction for commit; if the insert throws, this line is skipped and
            // endTransaction rolls the change back.
            db.setTransactionSuccessful();
        } finally {
            // Always runs, so the transaction is closed even when the insert throws.
            db.endTransaction();
        }
    }

    @Override
    public void delete(final SubscribedPodcast podcast) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handle binds this one podcast's row id and executes the delete inside the open
            // transaction.
            deleteAdapter.handle(podcast);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteByItunesId(final String itunesId) {
        db.assertNotSuspendingTransaction();
        // The statement is acquired before binding so no other caller can bind into it while this
        // delete is in progress.
        final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByItunesIdQuery.acquire();
        // A null itunid binds SQL NULL, and since NULL = NULL is not true in SQL, the delete then
        // removes no rows.
        if (itunesId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, itunesId);
        }
        // The transaction opens after binding, so a failure while binding never leaves a
        // transaction open.
        db.beginTransaction();
        try {
            // The count of deleted rows is returned by executeUpdateDelete but not used; zero
            // matches is not an error.
            _stmt.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Released after endTransaction inside finally, so the shared statement is handed back
            // even when the delete throws.
            deleteByItunesIdQuery.release(_stmt);
        }
    }

    @Override
    public void update(final SubscribedPodcast podcast) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // handle binds all thirteen positions from this podcast and runs the update inside the
            // transaction.
            updateAdapter.handle(podcast);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public LiveData<List<SubscribedPodcast>> observeAll() {
        // pubDate values are bound as strings, so the descending sort compares text; for example
        // "9" sorts ahead of "10".
        final String _sql = "SELECT * FROM SubscribedPodcast ORDER BY pubDate desc";
        // Takes a pooled query object with no arguments; it stays bound to this LiveData until
        // released in finalize.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // The LiveData reruns the Callable after writes to the listed table; false means the query
        // is not wrapped in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{"SubscribedPodcast"}, false, new Callable<List<SubscribedPodcast>>() {
            @Override
            public List<SubscribedPodcast> call() throws Exception {
                // Runs on the tracker's query thread, not the caller's; false requests a plain
                // cursor and null means no cancellation signal.
                final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
                try {
                    // Column positions are looked up once per run, before the loop; a missing
                    // column throws instead of reading the wrong field.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunid");
                    final int _cursorIndexOfPodImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_image");
                    final int _cursorIndexOfPodTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_title");
                    final int _cursorIndexOfPodAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_author");
                    final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDate");
                    final int _cursorIndexOfGenreIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "genreIds");
                    final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
                    final int _cursorIndexOfIsListSorted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isListSorted");
                    final int _cursorIndexOfAuthHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auth_header");
                    // Capacity is set from the row count, so the list never has to grow while
                    // filling.
                    final List<SubscribedPodcast> _result = new ArrayList<SubscribedPodcast>(_cursor.getCount());
                    // Each row becomes a new SubscribedPodcast; no object is reused across runs,
                    // so observers always get fresh instances.
                    while (_cursor.moveToNext()) {
                        final SubscribedPodcast _item;
                        _item = new SubscribedPodcast();
                        final int _tmpId;
                        // The id column is read as int into the row id, the same value the delete
                        // and update adapters later bind.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setRowId(_tmpId);
                        final String _tmpItunesId;
                        _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                        _item.setItunesId(_tmpItunesId);
                        final String _tmpPodImage;
                        _tmpPodImage = _cursor.getString(_cursorIndexOfPodImage);
                        _item.setPodImage(_tmpPodImage);
                        final String _tmpPodTitle;
                        _tmpPodTitle = _cursor.getString(_cursorIndexOfPodTitle);
                        _item.setPodTitle(_tmpPodTitle);
                        final String _tmpPodAuthor;
                        _tmpPodAuthor = _cursor.getString(_cursorIndexOfPodAuthor);
                        _item.setPodAuthor(_tmpPodAuthor);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _item.setLanguage(_tmpLanguage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpPubDate;
                        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                        _item.setPubDate(_tmpPubDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfGenreIds);
                        final String[] _tmpGenreIds;
                        // Converters turns the stored text back into the array; the column may
                        // hold NULL where the array was null when written.
                        _tmpGenreIds = Converters.toStringArray(_tmp);
                        _item.setGenreIds(_tmpGenreIds);
                        final String _tmpFeedUrl;
                        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                        _item.setFeedUrl(_tmpFeedUrl);
                        final Integer _tmp_1;
                        // isNull is checked first because getInt reads a NULL column as 0, which
                        // would turn an unknown flag into false.
                        if (_cursor.isNull(_cursorIndexOfIsListSorted)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsListSorted);
                        }
                        final Boolean _tmpIsListSorted;
                        // Any non-zero stored value counts as true; example: 2 gives true, 0 gives
                        // false and NULL stays null.
                        _tmpIsListSorted = _tmp_1 == null ? null : _tmp_1 != 0;
                        _item.setIsListSorted(_tmpIsListSorted);
                        final String _tmpAuthHeader;
                        _tmpAuthHeader = _cursor.getString(_cursorIndexOfAuthHeader);
                        _item.setAuthHeader(_tmpAuthHeader);
                        _result.add(_item);
                    }
                    // An empty table yields an empty list, not null.
                    return _result;
                } finally {
                    // Closed in finally so an exception while mapping a row does not leave the
                    // cursor open.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement is returned only when this Callable is collected, because
                // the LiveData reruns the same bound statement on every change.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<SubscribedPodcast> observeByTitleAndAuthor(final String podTitle, final String podAuthor) {
        // Both conditions use =, so a row matches only when title and author both equal the bound
        // values exactly.
        final String _sql = "SELECT * FROM SubscribedPodcast WHERE  pod_title=? AND pod_author=?";
        // Two arguments: the title binds to position 1 and the author to position 2.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // A null title binds SQL NULL, which equals nothing, so the LiveData then emits null.
        if (podTitle == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, podTitle);
        }
        // The author takes the second placeholder; swapping these bindings would compare each
        // value against the wrong column.
        _argIndex = 2;
        if (podAuthor == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, podAuthor);
        }
        // Bindings were set once above, so every rerun after a change uses the same title and
        // author.
        return db.getInvalidationTracker().createLiveData(new String[]{"SubscribedPodcast"}, false, new Callable<SubscribedPodcast>() {
            @Override
            public SubscribedPodcast call() throws Exception {
                // Runs on the tracker's query thread each time the table is marked changed.
                final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunid");
                    final int _cursorIndexOfPodImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_image");
                    final int _cursorIndexOfPodTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_title");
                    final int _cursorIndexOfPodAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_author");
                    final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDate");
                    final int _cursorIndexOfGenreIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "genreIds");
                    final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
                    final int _cursorIndexOfIsListSorted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isListSorted");
                    final int _cursorIndexOfAuthHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auth_header");
                    final SubscribedPodcast _result;
                    // Only the first row is mapped; when several podcasts share the title and
                    // author, the one SQLite returns first wins.
                    if (_cursor.moveToFirst()) {
                        _result = new SubscribedPodcast();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setRowId(_tmpId);
                        final String _tmpItunesId;
                        _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                        _result.setItunesId(_tmpItunesId);
                        final String _tmpPodImage;
                        _tmpPodImage = _cursor.getString(_cursorIndexOfPodImage);
                        _result.setPodImage(_tmpPodImage);
                        final String _tmpPodTitle;
                        _tmpPodTitle = _cursor.getString(_cursorIndexOfPodTitle);
                        _result.setPodTitle(_tmpPodTitle);
                        final String _tmpPodAuthor;
                        _tmpPodAuthor = _cursor.getString(_cursorIndexOfPodAuthor);
                        _result.setPodAuthor(_tmpPodAuthor);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _result.setLanguage(_tmpLanguage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _result.setDescription(_tmpDescription);
                        final String _tmpPubDate;
                        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                        _result.setPubDate(_tmpPubDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfGenreIds);
                        final String[] _tmpGenreIds;
                        _tmpGenreIds = Converters.toStringArray(_tmp);
                        _result.setGenreIds(_tmpGenreIds);
                        final String _tmpFeedUrl;
                        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                        _result.setFeedUrl(_tmpFeedUrl);
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfIsListSorted)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsListSorted);
                        }
                        final Boolean _tmpIsListSorted;
                        _tmpIsListSorted = _tmp_1 == null ? null : _tmp_1 != 0;
                        _result.setIsListSorted(_tmpIsListSorted);
                        final String _tmpAuthHeader;
                        _tmpAuthHeader = _cursor.getString(_cursorIndexOfAuthHeader);
                        _result.setAuthHeader(_tmpAuthHeader);
                    } else {
                        // No matching row makes the LiveData emit null rather than an empty
                        // podcast.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally whether or not a row was found.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returned to the pool only when the Callable is collected, since every rerun
                // needs the same bound statement.
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<SubscribedPodcast> observeByItunesId(final String itunesId) {
        // Looks rows up by itunid alone; nothing in this query makes the result unique.
        final String _sql = "SELECT * FROM SubscribedPodcast WHERE  itunid=?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds SQL NULL, so no row matches and the observer receives null.
        if (itunesId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, itunesId);
        }
        // Reruns after writes to SubscribedPodcast, including the delete by itunid above, so a
        // removed podcast turns the emitted value to null.
        return db.getInvalidationTracker().createLiveData(new String[]{"SubscribedPodcast"}, false, new Callable<SubscribedPodcast>() {
            @Override
            public SubscribedPodcast call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunid");
                    final int _cursorIndexOfPodImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_image");
                    final int _cursorIndexOfPodTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_title");
                    final int _cursorIndexOfPodAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_author");
                    final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDate");
                    final int _cursorIndexOfGenreIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "genreIds");
                    final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
                    final int _cursorIndexOfIsListSorted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isListSorted");
                    final int _cursorIndexOfAuthHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auth_header");
                    final SubscribedPodcast _result;
                    // Only the first row is mapped; further rows with the same itunid are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new SubscribedPodcast();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setRowId(_tmpId);
                        final String _tmpItunesId;
                        _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                        _result.setItunesId(_tmpItunesId);
                        final String _tmpPodImage;
                        _tmpPodImage = _cursor.getString(_cursorIndexOfPodImage);
                        _result.setPodImage(_tmpPodImage);
                        final String _tmpPodTitle;
                        _tmpPodTitle = _cursor.getString(_cursorIndexOfPodTitle);
                        _result.setPodTitle(_tmpPodTitle);
                        final String _tmpPodAuthor;
                        _tmpPodAuthor = _cursor.getString(_cursorIndexOfPodAuthor);
                        _result.setPodAuthor(_tmpPodAuthor);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _result.setLanguage(_tmpLanguage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _result.setDescription(_tmpDescription);
                        final String _tmpPubDate;
                        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                        _result.setPubDate(_tmpPubDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfGenreIds);
                        final String[] _tmpGenreIds;
                        _tmpGenreIds = Converters.toStringArray(_tmp);
                        _result.setGenreIds(_tmpGenreIds);
                        final String _tmpFeedUrl;
                        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                        _result.setFeedUrl(_tmpFeedUrl);
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfIsListSorted)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsListSorted);
                        }
                        final Boolean _tmpIsListSorted;
                        _tmpIsListSorted = _tmp_1 == null ? null : _tmp_1 != 0;
                        _result.setIsListSorted(_tmpIsListSorted);
                        final String _tmpAuthHeader;
                        _tmpAuthHeader = _cursor.getString(_cursorIndexOfAuthHeader);
                        _result.setAuthHeader(_tmpAuthHeader);
                    } else {
                        // No row with this itunid gives null, which observers must handle.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is released even if mapping throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public LiveData<SubscribedPodcast> observeByTitle(final String podTitle) {
        // Matches on title only, so podcasts from different authors with the same title are all
        // candidates.
        final String _sql = "SELECT * FROM SubscribedPodcast WHERE  pod_title=?";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null title binds SQL NULL and matches no row.
        if (podTitle == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, podTitle);
        }
        // The title is bound once and reused on every rerun after a change.
        return db.getInvalidationTracker().createLiveData(new String[]{"SubscribedPodcast"}, false, new Callable<SubscribedPodcast>() {
            @Override
            public SubscribedPodcast call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunid");
                    final int _cursorIndexOfPodImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_image");
                    final int _cursorIndexOfPodTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_title");
                    final int _cursorIndexOfPodAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_author");
                    final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDate");
                    final int _cursorIndexOfGenreIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "genreIds");
                    final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
                    final int _cursorIndexOfIsListSorted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isListSorted");
                    final int _cursorIndexOfAuthHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auth_header");
                    final SubscribedPodcast _result;
                    // The first row returned wins; which one that is among equal titles is left to
                    // SQLite.
                    if (_cursor.moveToFirst()) {
                        _result = new SubscribedPodcast();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setRowId(_tmpId);
                        final String _tmpItunesId;
                        _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                        _result.setItunesId(_tmpItunesId);
                        final String _tmpPodImage;
                        _tmpPodImage = _cursor.getString(_cursorIndexOfPodImage);
                        _result.setPodImage(_tmpPodImage);
                        final String _tmpPodTitle;
                        _tmpPodTitle = _cursor.getString(_cursorIndexOfPodTitle);
                        _result.setPodTitle(_tmpPodTitle);
                        final String _tmpPodAuthor;
                        _tmpPodAuthor = _cursor.getString(_cursorIndexOfPodAuthor);
                        _result.setPodAuthor(_tmpPodAuthor);
                        final String _tmpLanguage;
                        _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        _result.setLanguage(_tmpLanguage);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _result.setDescription(_tmpDescription);
                        final String _tmpPubDate;
                        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                        _result.setPubDate(_tmpPubDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfGenreIds);
                        final String[] _tmpGenreIds;
                        _tmpGenreIds = Converters.toStringArray(_tmp);
                        _result.setGenreIds(_tmpGenreIds);
                        final String _tmpFeedUrl;
                        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                        _result.setFeedUrl(_tmpFeedUrl);
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfIsListSorted)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfIsListSorted);
                        }
                        final Boolean _tmpIsListSorted;
                        _tmpIsListSorted = _tmp_1 == null ? null : _tmp_1 != 0;
                        _result.setIsListSorted(_tmpIsListSorted);
                        final String _tmpAuthHeader;
                        _tmpAuthHeader = _cursor.getString(_cursorIndexOfAuthHeader);
                        _result.setAuthHeader(_tmpAuthHeader);
                    } else {
                        // An empty match set makes the LiveData emit null.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Closed in finally regardless of whether a row was found.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<SubscribedPodcast> getAll() {
        // No ORDER BY, so rows come back in whatever order SQLite returns them, unlike observeAll.
        final String _sql = "SELECT * FROM SubscribedPodcast";
        // Pooled query with no arguments, used once and released at the end of this method.
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 0);
        // Checked before the query because this method runs and blocks on the calling thread.
        db.assertNotSuspendingTransaction();
        // Runs right away on the caller's thread, unlike the observe methods.
        final Cursor _cursor = androidx.room.util.DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfItunesId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "itunid");
            final int _cursorIndexOfPodImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_image");
            final int _cursorIndexOfPodTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_title");
            final int _cursorIndexOfPodAuthor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pod_author");
            final int _cursorIndexOfLanguage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfPubDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pubDate");
            final int _cursorIndexOfGenreIds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "genreIds");
            final int _cursorIndexOfFeedUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "feed_url");
            final int _cursorIndexOfIsListSorted = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isListSorted");
            final int _cursorIndexOfAuthHeader = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "auth_header");
            // Sized from the row count so the list does not grow while filling; an empty table
            // gives an empty list.
            final List<SubscribedPodcast> _result = new ArrayList<SubscribedPodcast>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SubscribedPodcast _item;
                _item = new SubscribedPodcast();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setRowId(_tmpId);
                final String _tmpItunesId;
                _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                _item.setItunesId(_tmpItunesId);
                final String _tmpPodImage;
                _tmpPodImage = _cursor.getString(_cursorIndexOfPodImage);
                _item.setPodImage(_tmpPodImage);
                final String _tmpPodTitle;
                _tmpPodTitle = _cursor.getString(_cursorIndexOfPodTitle);
                _item.setPodTitle(_tmpPodTitle);
                final String _tmpPodAuthor;
                _tmpPodAuthor = _cursor.getString(_cursorIndexOfPodAuthor);
                _item.setPodAuthor(_tmpPodAuthor);
                final String _tmpLanguage;
                _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                _item.setLanguage(_tmpLanguage);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                _item.setDescription(_tmpDescription);
                final String _tmpPubDate;
                _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
                _item.setPubDate(_tmpPubDate);
                final String _tmp;
                // Raw genreIds text, turned into an array on the next step.
                _tmp = _cursor.getString(_cursorIndexOfGenreIds);
                final String[] _tmpGenreIds;
                _tmpGenreIds = Converters.toStringArray(_tmp);
                _item.setGenreIds(_tmpGenreIds);
                final String _tmpFeedUrl;
                _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
                _item.setFeedUrl(_tmpFeedUrl);
                final Integer _tmp_1;
                // Same NULL guard as the observers, so a missing flag stays null instead of
                // reading as false.
                if (_cursor.isNull(_cursorIndexOfIsListSorted)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsListSorted);
                }
                final Boolean _tmpIsListSorted;
                _tmpIsListSorted = _tmp_1 == null ? null : _tmp_1 != 0;
                _item.setIsListSorted(_tmpIsListSorted);
                final String _tmpAuthHeader;
                _tmpAuthHeader = _cursor.getString(_cursorIndexOfAuthHeader);
                _item.setAuthHeader(_tmpAuthHeader);
                _result.add(_item);
            }
            // The list is complete before returning; later table changes do not update it.
            return _result;
        } finally {
            // The cursor is closed before the statement is released.
            _cursor.close();
            // Released right after use because nothing reruns this query, unlike the LiveData
            // variants that hold their statement.
            _statement.release();
        }
    }
}
