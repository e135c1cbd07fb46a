/*
 * Opens the app's SQLite database under the name given by the databaseName string resource and
 * passes schema creation and upgrades to LanlemexDB. A single shared instance is built on first
 * use from the application context, so MagazineApplication must already exist by then.
 */
package net.lanlemex.viewer.data.sources.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.lanlemex.viewer.MagazineApplication;
import net.lanlemex.viewer.citygid.R;
import net.lanlemex.viewer.utils.Log;

class LanlemexDbHelper extends SQLiteOpenHelper {
    public static final int DB_VERSION = 12;
    /**
     * Compared against in LanlemexDB.onUpgrade. While it equals DB_VERSION, an upgrade from 11
     * rebuilds only the server config table.
     */
    public static final int DB_VERSION_SERVER_SIDE_PARAMS_NEW_ISSUE_ADDED = 12;

    private static LanlemexDbHelper instance;

    static LanlemexDbHelper getInstance(){
        if (instance==null){
            instance = new LanlemexDbHelper();
        }
        return instance;
    }

    /**
     * The null argument means no custom cursor factory. Raising DB_VERSION makes SQLiteOpenHelper
     * call onUpgrade on the next open.
     */
    private LanlemexDbHelper() {
        super(MagazineApplication.getInstance().getApplicationContext(),
                MagazineApplication.getInstance().getResources().getString(R.string.databaseName),
                null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        Log.d("DBCreate", "Database OnCreate");
        LanlemexDB journalDb = new LanlemexDB(database);
        journalDb.onCreate();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // All work is handed to LanlemexDB.onUpgrade, which keeps the journal table despite what
        // this log line says.
        Log.w(getClass().getName(), "Upgrading database from version " +
                oldVersion + " to " + newVersion + ", which will destroy all old data");
        LanlemexDB journalDb = new LanlemexDB(database);
        journalDb.onUpgrade(oldVersion, newVersion);
    }
}
