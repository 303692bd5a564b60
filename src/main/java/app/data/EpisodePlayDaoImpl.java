package app.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps EpisodePlay to the episode_play table; bind positions follow the column list in each SQL
 * string.
 */
public final class EpisodePlayDaoImpl implements EpisodePlayDao {
    private final androidx.room.h_2 database;

    private final r0.b_2<EpisodePlay> insertionAdapter;

    private final r0.e_2 deleteQuery;

    public EpisodePlayDaoImpl(final androidx.room.h_2 database) {
        this.database = database;
        this.insertionAdapter = new r0.b_2<EpisodePlay>(database) {
            @Override
            public String d() {
                // nullif stores an id of 0 as NULL, and OR ABORT makes a constraint conflict fail
                // the statement.
                return "INSERT OR ABORT INTO `episode_play` (`id`,`guid`,`played`,`itunes_id`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void g(final u0.f_2 statement, final EpisodePlay entity) {
                statement.W(1, entity.getId());
                if (entity.getGuid() == null) {
                    statement.D(2);
                }
                else {
                    statement.v(2, entity.getGuid());
                }
                final int _tmp;
                // played is stored as 1 or 0 and read back as true for any nonzero value.
                _tmp = entity.getPlayed() ? 1 : 0;
                statement.W(3, _tmp);
                if (entity.getItunesId() == null) {
                    statement.D(4);
                }
                else {
                    statement.v(4, entity.getItunesId());
                }
            }
        };
        new r0.a_2<EpisodePlay>(database) {
            @Override
            public String d() {
                return "UPDATE OR ABORT `episode_play` SET `id` = ?,`guid` = ?,`played` = ?,`itunes_id` = ? WHERE `id` = ?";
            }

            @Override
            public void g(final u0.f_2 statement, final EpisodePlay entity) {
                statement.W(1, entity.getId());
                if (entity.getGuid() == null) {
                    statement.D(2);
                }
                else {
                    statement.v(2, entity.getGuid());
                }
                final int _tmp;
                _tmp = entity.getPlayed() ? 1 : 0;
                statement.W(3, _tmp);
                if (entity.getItunesId() == null) {
                    statement.D(4);
                }
                else {
                    statement.v(4, entity.getItunesId());
                }
                statement.W(5, entity.getId());
            }
        };
        new r0.e_2(database) {
            @Override
            public String d() {
                final String _query = "DELETE FROM episode_play";
                return _query;
            }
        };
        new r0.e_2(database) {
            @Override
            public String d() {
                final String _query = "UPDATE episode_play SET played=? WHERE guid=?";
                return _query;
            }
        };
        this.deleteQuery = new r0.e_2(database) {
            @Override
            public String d() {
                final String _query = "DELETE FROM episode_play WHERE guid = ?";
                return _query;
            }
        };
    }

    @Override
    public Long insert(final EpisodePlay settings) {
        this.database.b();
        this.database.c();
        try {
            final long _result = this.insertionAdapter.i(settings);
            // database.t() is reached only when the insert returns, while database.g() runs in
            // finally on every path.
            this.database.t();
            return _result;
        } finally {
            this.database.g();
        }
    }

    @Override
    public List<EpisodePlay> getAll() {
        // There is no ORDER BY, so row order is not fixed; no rows gives an empty list.
        final String _sql = "SELECT * FROM episode_play";
        final r0.d_2 _statement = r0.d_2.f(_sql, 0);
        this.database.b();
        final Cursor _cursor = t0.c_2.b(this.database, _statement, false, null);
        try {
            // Columns are found by name, so the column order of SELECT * does not matter.
            final int _cursorIndexOfId = t0.b_2.b(_cursor, "id");
            final int _cursorIndexOfGuid = t0.b_2.b(_cursor, "guid");
            final int _cursorIndexOfPlayed = t0.b_2.b(_cursor, "played");
            final int _cursorIndexOfItunesId = t0.b_2.b(_cursor, "itunes_id");
            final List<EpisodePlay> _result = new ArrayList<EpisodePlay>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final EpisodePlay _item;
                _item = new EpisodePlay();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpGuid;
                _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
                _item.setGuid(_tmpGuid);
                final boolean _tmpPlayed;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfPlayed);
                _tmpPlayed = _tmp != 0;
                _item.setPlayed(_tmpPlayed);
                final String _tmpItunesId;
                _tmpItunesId = _cursor.getString(_cursorIndexOfItunesId);
                _item.setItunesId(_tmpItunesId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and statement are released even when reading a row throws.
            _cursor.close();
            _statement.m();
        }
    }

    @Override
    public void deleteByGuid(final String guid) {
        this.database.b();
        final u0.f_2 _stmt = this.deleteQuery.a();
        // A null guid binds NULL, and guid = NULL is never true in SQL, so nothing is deleted.
        if (guid == null) {
            _stmt.D(1);
        }
        else {
            _stmt.v(1, guid);
        }
        this.database.c();
        try {
            _stmt.z();
            this.database.t();
        } finally {
            this.database.g();
            this.deleteQuery.f(_stmt);
        }
    }
}
