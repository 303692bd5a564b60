/*
 * Implements OfflineEpisodeDao on a RoomDatabase, with one statement adapter each for insert,
 * update and delete, built once in the constructor and reused for every call. Each write runs its
 * adapter inside its own transaction, so a failing statement leaves the table as it was. The
 * LiveData reads hand a Callable to the invalidation tracker, which runs it again each time
 * offline_episodes changes while observed; the blocking reads run their query once on the calling
 * thread. Every read turns a cursor row into an OfflineEpisode the same way: it looks up each
 * column by name and passes the date through DateConverter.
 */
package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineEpisodeDaoImpl implements OfflineEpisodeDao {
  // Shared by every adapter and query; all statements and transactions go through it.
  private final RoomDatabase __db;

  // Binds all thirteen columns in the order listed in its INSERT. The positions used in bind must
  // stay in step with that column list.
  private final EntityInsertionAdapter<OfflineEpisode> __insertionAdapterOfOfflineEpisode;

  // Deletes by primary key only, so the other fields of the passed episode have no effect.
  private final EntityDeletionOrUpdateAdapter<OfflineEpisode> __deletionAdapterOfOfflineEpisode;

  // Rewrites every column of the row whose id matches. Fields left null on the passed object
  // become NULL in the table.
  private final EntityDeletionOrUpdateAdapter<OfflineEpisode> __updateAdapterOfOfflineEpisode;

  // The adapters are created once here and each holds its compiled statement for reuse, so later
  // calls only rebind values.
  public OfflineEpisodeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineEpisode = new EntityInsertionAdapter<OfflineEpisode>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign a new id. For
        // example, a fresh episode with id 0 gets id 7 when the highest id used so far is 6. A
        // nonzero id is kept as given, and if that id already exists, OR ABORT fails the statement
        // instead of overwriting the row.
        return "INSERT OR ABORT INTO `offline_episodes` (`id`,`collection_id`,`title`,`podcastName`,`desc`,`mp3_link`,`download_id`,`date`,`pub_date`,`time`,`file_name`,`logo_link`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the thirteen placeholders for one episode in column order each time the adapter
      // inserts.
      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineEpisode value) {
        // Position 1 is the value that nullif checks for 0.
        stmt.bindLong(1, value.getId());
        // Each nullable String field is bound with bindNull when absent, so that a missing value
        // is stored as a real NULL.
        if (value.getCollectionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCollectionId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getPodcastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPodcastName());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDesc());
        }
        if (value.getMp3Link() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMp3Link());
        }
        // downloadId is primitive, so an episode never given one is stored as 0, not NULL.
        stmt.bindLong(7, value.getDownloadId());
        final Long _tmp;
        // DateConverter turns the Date into the Long kept in the date column; a null result
        // becomes a NULL column.
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getPubDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPubDate());
        }
        if (value.getTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTime());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileName());
        }
        if (value.getLogoLink() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogoLink());
        }
        // status is primitive as well, so it is always stored as a number.
        stmt.bindLong(13, value.getStatus());
      }
    };
    this.__deletionAdapterOfOfflineEpisode = new EntityDeletionOrUpdateAdapter<OfflineEpisode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `offline_episodes` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineEpisode value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfOfflineEpisode = new EntityDeletionOrUpdateAdapter<OfflineEpisode>(__db) {
      @Override
      public String createQuery() {
        // SET writes id back with the same value that the WHERE clause matches, so the key stays
        // the same. If no row has that id, the statement changes nothing and raises no error.
        return "UPDATE OR ABORT `offline_episodes` SET `id` = ?,`collection_id` = ?,`title` = ?,`podcastName` = ?,`desc` = ?,`mp3_link` = ?,`download_id` = ?,`date` = ?,`pub_date` = ?,`time` = ?,`file_name` = ?,`logo_link` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineEpisode value) {
        stmt.bindLong(1, value.getId());
        if (value.getCollectionId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCollectionId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getPodcastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPodcastName());
        }
        if (value.getDesc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDesc());
        }
        if (value.getMp3Link() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMp3Link());
        }
        stmt.bindLong(7, value.getDownloadId());
        final Long _tmp;
        _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp);
        }
        if (value.getPubDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPubDate());
        }
        if (value.getTime() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTime());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFileName());
        }
        if (value.getLogoLink() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getLogoLink());
        }
        stmt.bindLong(13, value.getStatus());
        // Parameter 14 fills the WHERE clause with the same id that is bound at position 1.
        stmt.bindLong(14, value.getId());
      }
    };
    // Created but never kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_episodes";
        return _query;
      }
    };
  }

  @Override
  public LiveData<List<OfflineEpisode>> observeByStatus(final int status) {
    // The status is bound once here. Every later refresh of the returned LiveData reuses this
    // bound statement, so each LiveData stays tied to one status value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM offline_episodes WHERE status =?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    // Watching offline_episodes means that any insert, update or delete through this DAO sends
    // observers a fresh list. The false flag means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_episodes"}, false, new Callable<List<OfflineEpisode>>() {
      @Override
      public List<OfflineEpisode> call() throws Exception {
        // Runs off the caller's thread each time the LiveData loads or reloads, so a new cursor is
        // opened on every refresh.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so their order in the table does not matter, but a missing
          // column throws IllegalArgumentException and the load fails.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final int _cursorIndexOfMp3Link = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfLogoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          // Sized from the row count. A status with no rows yields an empty list, not null.
          final List<OfflineEpisode> _result = new ArrayList<OfflineEpisode>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineEpisode _item;
            // Each row gets a new object filled through setters, so no two rows share an instance.
            _item = new OfflineEpisode();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpCollectionId;
            _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
            _item.setCollectionId(_tmpCollectionId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpPodcastName;
            _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
            _item.setPodcastName(_tmpPodcastName);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _item.setDesc(_tmpDesc);
            final String _tmpMp3Link;
            _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
            _item.setMp3Link(_tmpMp3Link);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _item.setDownloadId(_tmpDownloadId);
            final Date _tmpDate;
            final Long _tmp;
            // Checked first because getLong reads a NULL column as 0, which DateConverter would
            // then receive as a number instead of null.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            // DateConverter turns the stored Long, or null, back into the Date kept on the entity.
            _tmpDate = DateConverter.toDate(_tmp);
            _item.setDate(_tmpDate);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpLogoLink;
            _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
            _item.setLogoLink(_tmpLogoLink);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      // The bound statement must live as long as the Callable, because every refresh reuses it. It
      // goes back to the RoomSQLiteQuery pool only when the Callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void update(final OfflineEpisode offlineEpisode) {
    // Checked before the transaction opens; it throws rather than run this blocking write inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The caller gets no row count, so a row that was missing cannot be told apart here from one
      // that was updated.
      __updateAdapterOfOfflineEpisode.handle(offlineEpisode);
      // Reached only if handle returned normally. An exception skips this line, and endTransaction
      // then rolls the change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<OfflineEpisode>> observeByCollectionId(final String collectionId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM offline_episodes WHERE collection_id =?", 1);
    int _argIndex = 1;
    // A null collectionId binds NULL, and collection_id = NULL is never true in SQL. The LiveData
    // then holds an empty list, even when rows have a NULL collection_id.
    if (collectionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, collectionId);
    }
    // Any write to offline_episodes reruns this query, even one that touches rows of another
    // collection.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_episodes"}, false, new Callable<List<OfflineEpisode>>() {
      @Override
      public List<OfflineEpisode> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final int _cursorIndexOfMp3Link = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfLogoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final List<OfflineEpisode> _result = new ArrayList<OfflineEpisode>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfflineEpisode _item;
            _item = new OfflineEpisode();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpCollectionId;
            _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
            _item.setCollectionId(_tmpCollectionId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpPodcastName;
            _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
            _item.setPodcastName(_tmpPodcastName);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _item.setDesc(_tmpDesc);
            final String _tmpMp3Link;
            _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
            _item.setMp3Link(_tmpMp3Link);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _item.setDownloadId(_tmpDownloadId);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            _item.setDate(_tmpDate);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _item.setTime(_tmpTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmpLogoLink;
            _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
            _item.setLogoLink(_tmpLogoLink);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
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
  public void delete(final OfflineEpisode offlineEpisode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches on id alone. An episode that was never inserted, with id 0, deletes nothing, since
      // nullif keeps inserts from storing id 0.
      __deletionAdapterOfOfflineEpisode.handle(offlineEpisode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public OfflineEpisode getByFileName(final String fileName) {
    // Runs on the calling thread and blocks until the cursor has been read.
    final String _sql = "SELECT * FROM offline_episodes WHERE file_name =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null fileName binds NULL, which matches no row, so the method then returns null.
    if (fileName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfMp3Link = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfLogoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final OfflineEpisode _result;
      // Only the first row is read; any further rows with the same file name are ignored.
      if(_cursor.moveToFirst()) {
        _result = new OfflineEpisode();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        _result.setCollectionId(_tmpCollectionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpPodcastName;
        _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
        _result.setPodcastName(_tmpPodcastName);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _result.setDesc(_tmpDesc);
        final String _tmpMp3Link;
        _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
        _result.setMp3Link(_tmpMp3Link);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _result.setDownloadId(_tmpDownloadId);
        final Date _tmpDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toDate(_tmp);
        _result.setDate(_tmpDate);
        final String _tmpPubDate;
        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
        _result.setPubDate(_tmpPubDate);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _result.setTime(_tmpTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _result.setFileName(_tmpFileName);
        final String _tmpLogoLink;
        _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
        _result.setLogoLink(_tmpLogoLink);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
      } else {
        // No match gives null, so callers must check the result before using it.
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the LiveData queries, a one-shot read can return its statement to the pool as soon
      // as the cursor is closed.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long insert(final OfflineEpisode offlineEpisode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the new row; when the object's id was 0, this is the id that SQLite
      // picked. A primary key conflict throws instead, so nothing is returned and the transaction
      // rolls back.
      final Long _result = __insertionAdapterOfOfflineEpisode.insertAndReturnId(offlineEpisode);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineEpisode> getByStatus(final int status) {
    // Uses the same SQL as observeByStatus, but reads it once and returns a plain list.
    final String _sql = "SELECT * FROM offline_episodes WHERE status =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfMp3Link = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
      final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
      final int _cursorIndexOfLogoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // Empty when no row has this status.
      final List<OfflineEpisode> _result = new ArrayList<OfflineEpisode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineEpisode _item;
        _item = new OfflineEpisode();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpCollectionId;
        _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpPodcastName;
        _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
        _item.setPodcastName(_tmpPodcastName);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        _item.setDesc(_tmpDesc);
        final String _tmpMp3Link;
        _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
        _item.setMp3Link(_tmpMp3Link);
        final long _tmpDownloadId;
        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final Date _tmpDate;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _tmpDate = DateConverter.toDate(_tmp);
        _item.setDate(_tmpDate);
        final String _tmpPubDate;
        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
        _item.setPubDate(_tmpPubDate);
        final String _tmpTime;
        _tmpTime = _cursor.getString(_cursorIndexOfTime);
        _item.setTime(_tmpTime);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmpLogoLink;
        _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
        _item.setLogoLink(_tmpLogoLink);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<OfflineEpisode> observeByMp3Link(final String mp3Link) {
    // Expects at most one row per mp3_link. If several rows share it, the LiveData carries only
    // the first that the cursor returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM offline_episodes WHERE mp3_link =?", 1);
    int _argIndex = 1;
    // A null mp3Link binds NULL, and = never matches NULL, so the LiveData then emits null.
    if (mp3Link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mp3Link);
    }
    // The tracker reruns this whenever offline_episodes changes, so an observer of one link also
    // gets a refresh when other episodes change.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_episodes"}, false, new Callable<OfflineEpisode>() {
      @Override
      public OfflineEpisode call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfPodcastName = CursorUtil.getColumnIndexOrThrow(_cursor, "podcastName");
          final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
          final int _cursorIndexOfMp3Link = CursorUtil.getColumnIndexOrThrow(_cursor, "mp3_link");
          final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_id");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "pub_date");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name");
          final int _cursorIndexOfLogoLink = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_link");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final OfflineEpisode _result;
          // After the matching row is deleted, the next refresh lands in the else branch and the
          // LiveData emits null, so observers must handle null.
          if(_cursor.moveToFirst()) {
            _result = new OfflineEpisode();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpCollectionId;
            _tmpCollectionId = _cursor.getString(_cursorIndexOfCollectionId);
            _result.setCollectionId(_tmpCollectionId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpPodcastName;
            _tmpPodcastName = _cursor.getString(_cursorIndexOfPodcastName);
            _result.setPodcastName(_tmpPodcastName);
            final String _tmpDesc;
            _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
            _result.setDesc(_tmpDesc);
            final String _tmpMp3Link;
            _tmpMp3Link = _cursor.getString(_cursorIndexOfMp3Link);
            _result.setMp3Link(_tmpMp3Link);
            final long _tmpDownloadId;
            _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
            _result.setDownloadId(_tmpDownloadId);
            final Date _tmpDate;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            _tmpDate = DateConverter.toDate(_tmp);
            _result.setDate(_tmpDate);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _result.setPubDate(_tmpPubDate);
            final String _tmpTime;
            _tmpTime = _cursor.getString(_cursorIndexOfTime);
            _result.setTime(_tmpTime);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpLogoLink;
            _tmpLogoLink = _cursor.getString(_cursorIndexOfLogoLink);
            _result.setLogoLink(_tmpLogoLink);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Released on garbage collection for the same reason as in the list queries: each refresh
      // needs the bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
