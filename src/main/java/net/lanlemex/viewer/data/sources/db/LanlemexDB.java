/*
 * Wraps one SQLite connection and holds the schema and queries for four tables: journal rows with
 * their download state, banner info, queued banner events and server configuration.
 * LanlemexDbHelper builds it on the database it is handed, to create or migrate the tables.
 * LanlemexDBService builds one on the writable database for all reads and writes. Methods that
 * return a Cursor leave closing it to the caller, while the two counting methods close their own
 * cursors. Column name constants are package visible, so the service and the assemblers fill
 * ContentValues and read columns under the same names.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.lanlemex.viewer.utils.StringUtilities;

class LanlemexDB {

    // Database table
    private static final String TABLE_JOURNAL = "journal";
    private static final String TABLE_SERVER_CONFIG = "server_configuration";
    private static final String TABLE_BANNERS = "banners";
    private static final String TABLE_BANNER_EVENTS = "banner_events";

    /**
     * Every server config column name starts with this prefix. ServerConfigAssembler adds it to a
     * lower-cased feature name to build each ContentValues key, so a feature only reaches its
     * column when the column is this prefix plus that lower-cased name.
     */
    static final String SERVER_CONFIG_PREFIX = "server_config_";

    static final String SERVER_CONFIG_NEW_ISSUE_BAND_TEXT = SERVER_CONFIG_PREFIX+"new_issue_band_text";
    static final String SERVER_CONFIG_NEW_ISSUE_BAND_POSITION = SERVER_CONFIG_PREFIX+"new_issue_band_position";
    static final String SERVER_CONFIG_MESSAGE = SERVER_CONFIG_PREFIX+"message";
    static final String SERVER_CONFIG_MAGAZINE_DESIGN_LANDSCAPE = SERVER_CONFIG_PREFIX+"magazine_design_landscape";
    static final String SERVER_CONFIG_MAGAZINE_DESIGN_TYPE = SERVER_CONFIG_PREFIX+"magazine_design_type";
    static final String SERVER_CONFIG_MAGAZINE_PREVIEW_TYPE = SERVER_CONFIG_PREFIX+"magazine_preview_type";

    static final String SERVER_CONFIG_PHONE_LINK = SERVER_CONFIG_PREFIX+"phone_link";
    static final String SERVER_CONFIG_MAIL_LINK = SERVER_CONFIG_PREFIX+"mail_link";
    static final String SERVER_CONFIG_WEB_LINK = SERVER_CONFIG_PREFIX+"web_link";
    static final String SERVER_CONFIG_HTML = SERVER_CONFIG_PREFIX+"html";
    static final String SERVER_CONFIG_TEXT = SERVER_CONFIG_PREFIX+"text";
    static final String SERVER_CONFIG_INFOBLOCK = SERVER_CONFIG_PREFIX+"infoblock";
    static final String SERVER_CONFIG_MAP = SERVER_CONFIG_PREFIX+"map";
    static final String SERVER_CONFIG_SLIDESHOW = SERVER_CONFIG_PREFIX+"slideshow";
    static final String SERVER_CONFIG_AUDIO = SERVER_CONFIG_PREFIX+"audio";
    static final String SERVER_CONFIG_VIDEO = SERVER_CONFIG_PREFIX+"video";
    static final String SERVER_CONFIG_ALLOW_PAYMENTS = SERVER_CONFIG_PREFIX+"allow_payments";
    static final String SERVER_CONFIG_ALLOW_COUPONS = SERVER_CONFIG_PREFIX+"allow_coupons";
    static final String SERVER_CONFIG_ALLOW_LOGIN = SERVER_CONFIG_PREFIX+"allow_login";
    static final String SERVER_CONFIG_SHOW_BANNERS = SERVER_CONFIG_PREFIX+"show_banners";

    /**
     * Must equal the number of server config columns in CREATE_TABLE_SERVER_CONFIG (20, not
     * counting _id), because ServerConfigAssembler reads exactly this many columns by position. A
     * column added without raising this is never read, and raising it without adding a column asks
     * the cursor for a column that does not exist.
     */
    static final int SERVER_CONFIG_PARAMS_COUNT = 20;


    // Database table keys
    static final String _ID = "_id";
    static final String FILENAME = "filename";
    static final String USERNAME = "username";
    static final String DOWNLOAD_URL = "downloadurl";
    static final String PREVIEW = "previewurl";
    static final String SKU_NAME = "skyname";
    static final String SAVE_DIRECTORY = "saveAddress";
    static final String ARCHIVE_NAME = "archiveName";
    static final String CAPTION = "caption";
    static final String PUBLISHED_DATE = "pdate";
    static final String PUBLISHED_STATUS = "publishedStatus";
    static final String SUBMITTED_DATE = "sdate";
    static final String APPROVED_DATE = "adate";
    static final String FILE_SIZE = "filesize";
    static final String BYTES = "bytes";
    static final String DOWNLOADED_BYTES = "downlbytes";
    static final String DOWNLOAD_STATUS = "downloadStatus";
    static final String PURCHASE_STATUS = "purhasestatus";
    static final String VERSION = "verjournal";
    static final String POSITION = "position";

    //Database table keys for banners
    static final String BANNER_ID = "banner_id";
    static final String BANNER_URL = "banner_url";
    static final String BANNER_EVENTS_URL = "banner_events_url";

    //Database table keys for banner events
    static final String BANNER_EVENT_URL = "banner_event_url";
    static final String BANNER_BANNER_ID = "banner_banner_id";
    static final String BANNER_EVENT_TYPE = "banner_event_type";
    static final String BANNER_ELEMENT_TYPE = "banner_element_type";
    static final String BANNER_ELEMENT_GUID = "banner_element_guid";
    static final String BANNER_EVENT_TIME = "banner_event_time";
    static final String BANNER_DEVICE_ID = "banner_device_id";
    static final String BANNER_ELEMENT_DATA = "banner_event_element_data";

    // Queries
    private static final String COUNTER = "counter";
    /**
     * Newest first in both cases: user journals sort by submitted date, and the full list sorts by
     * published date.
     */
    private static final String SORTING_VIEWER = SUBMITTED_DATE + " DESC";
    private static final String SORTING_BASE = PUBLISHED_DATE + " DESC";

    /**
     * The count is aliased to COUNTER so callers can find it with getColumnIndex. hasDirectory
     * builds the same head and adds a WHERE clause.
     */
    private static final String QUERY_COUNT = "SELECT COUNT(" + _ID + ") AS " + COUNTER + " FROM " + TABLE_JOURNAL;
    
    /**
     * Only _id has a declared type. The other columns are typeless, which SQLite accepts, so each
     * value keeps the type it had in the ContentValues it was stored from.
     */
    private static final String CREATE_TABLE_JOURNAL = "create table "
            + TABLE_JOURNAL + " ( " + _ID + " integer primary key autoincrement, " + FILENAME + 
            ", " + USERNAME + 
            ", " + DOWNLOAD_URL + 
            ", " + SKU_NAME +
            ", " + SAVE_DIRECTORY + 
            ", " + ARCHIVE_NAME + 
            ", " + CAPTION +
            ", " + PUBLISHED_DATE + 
            ", " + SUBMITTED_DATE + 
            ", " + APPROVED_DATE + 
            ", " + FILE_SIZE + 
            ", " + BYTES + 
            ", " + DOWNLOADED_BYTES + 
            ", " + DOWNLOAD_STATUS + 
            ", " + PUBLISHED_STATUS + 
            "," + PREVIEW + 
            ", " + PURCHASE_STATUS +
            ", " + VERSION + 
            ", " + POSITION + ");";
    
    private static final String DROP_TABLE_JOURNAL = "DROP TABLE IF EXISTS " + TABLE_JOURNAL;

    /**
     * ServerConfigAssembler reads these columns by index, so their order has to follow
     * ServerConfig.allFeatures. A new column must be added here, to that list and to
     * SERVER_CONFIG_PARAMS_COUNT.
     */
    private static final String CREATE_TABLE_SERVER_CONFIG = "create table "
            + TABLE_SERVER_CONFIG + " ( " + _ID + " integer primary key autoincrement, "

            + SERVER_CONFIG_NEW_ISSUE_BAND_TEXT +" TEXT "
            + ", " + SERVER_CONFIG_NEW_ISSUE_BAND_POSITION +" TEXT "
            + ", " + SERVER_CONFIG_MESSAGE +" TEXT "
            + ", " + SERVER_CONFIG_MAGAZINE_DESIGN_LANDSCAPE +" TEXT"
            + ", " + SERVER_CONFIG_MAGAZINE_DESIGN_TYPE +" TEXT "
            + ", " + SERVER_CONFIG_MAGAZINE_PREVIEW_TYPE +" TEXT"
            + ", " + SERVER_CONFIG_PHONE_LINK +" TEXT "
            + ", " + SERVER_CONFIG_MAIL_LINK +" TEXT"
            + ", " + SERVER_CONFIG_WEB_LINK +" TEXT "
            + ", " + SERVER_CONFIG_HTML +" TEXT"
            + ", " + SERVER_CONFIG_TEXT +" TEXT "
            + ", " + SERVER_CONFIG_INFOBLOCK +" TEXT"
            + ", " + SERVER_CONFIG_MAP +" TEXT "
            + ", " + SERVER_CONFIG_SLIDESHOW +" TEXT"
            + ", " + SERVER_CONFIG_AUDIO +" TEXT "
            + ", " + SERVER_CONFIG_VIDEO +" TEXT"
            + ", " + SERVER_CONFIG_ALLOW_PAYMENTS +" TEXT "
            + ", " + SERVER_CONFIG_ALLOW_COUPONS +" TEXT"
            + ", " + SERVER_CONFIG_ALLOW_LOGIN +" TEXT "
            + ", " + SERVER_CONFIG_SHOW_BANNERS +" TEXT"

            + ");";

    private static final String DROP_TABLE_SERVER_CONFIG = "DROP TABLE IF EXISTS " + TABLE_SERVER_CONFIG;

    /**
     * Nothing here limits the table to one row; LanlemexDBService.addBannerInfo only inserts when
     * the table is empty.
     */
    private static final String CREATE_TABLE_BANNERS= "create table "
            + TABLE_BANNERS + " ( " + _ID + " integer primary key autoincrement, "
            + BANNER_ID +" TEXT "
            + ", " + BANNER_URL +" TEXT"
            + ", " +BANNER_EVENTS_URL +" TEXT"
            + ");";

    private static final String DROP_TABLE_BANNERS = "DROP TABLE IF EXISTS " + TABLE_BANNERS;


    /**
     * Holds locally queued banner events. LanlemexDBService.getAllBannerEventsAndRemoveFromDB
     * reads this table and then empties it.
     */
    private static final String CREATE_TABLE_BANNER_EVENTS= "create table "
            + TABLE_BANNER_EVENTS + " ( " + _ID + " integer primary key autoincrement, "
            + BANNER_EVENT_URL +" TEXT "
            + ", " + BANNER_BANNER_ID +" TEXT"
            + ", " + BANNER_EVENT_TYPE +" TEXT"
            + ", " + BANNER_ELEMENT_TYPE +" TEXT"
            + ", " + BANNER_ELEMENT_GUID +" TEXT"
            + ", " + BANNER_EVENT_TIME +" TEXT"
            + ", " + BANNER_DEVICE_ID +" TEXT"
            + ", " + BANNER_ELEMENT_DATA +" TEXT"
            + ");";

    private static final String DROP_TABLE_BANNER_EVENTS = "DROP TABLE IF EXISTS " + TABLE_BANNER_EVENTS;


    /**
     * The connection is supplied by the caller, and nothing in this class opens or closes it.
     */
    private SQLiteDatabase database;

    LanlemexDB(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Called from LanlemexDbHelper.onCreate when the database file is first made. The banner and
     * server config tables start empty and are filled later through the service.
     */
    void onCreate() {
        database.execSQL(CREATE_TABLE_JOURNAL);
        database.execSQL(CREATE_TABLE_BANNER_EVENTS);
        database.execSQL(CREATE_TABLE_BANNERS);
        database.execSQL(CREATE_TABLE_SERVER_CONFIG);

    }

    /**
     * Both branches leave the journal table in place, so journal rows survive an upgrade. Only the
     * server config table, and in the wider branch the two banner tables, are dropped and rebuilt
     * empty.
     */
    void onUpgrade(int oldVersion, int newVersion){

        // Going from 11 to 12 takes the narrow branch, which rebuilds only server config. Any
        // other pair, for example 10 to 12, takes the else branch, which also rebuilds both banner
        // tables and so loses stored banner info and any unsent events.
        if (oldVersion == 11 && newVersion == LanlemexDbHelper.DB_VERSION_SERVER_SIDE_PARAMS_NEW_ISSUE_ADDED){
            database.execSQL(DROP_TABLE_SERVER_CONFIG);
            database.execSQL(CREATE_TABLE_SERVER_CONFIG);
        } else {
            database.execSQL(DROP_TABLE_SERVER_CONFIG);
            database.execSQL(DROP_TABLE_BANNER_EVENTS);
            database.execSQL(DROP_TABLE_BANNERS);

            // These tables are recreated empty, so addServerConfigList and addBannerInfo in
            // LanlemexDBService will insert again on their next call.
            database.execSQL(CREATE_TABLE_SERVER_CONFIG);
            database.execSQL(CREATE_TABLE_BANNER_EVENTS);
            database.execSQL(CREATE_TABLE_BANNERS);
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. LanlemexDBService.addJournalsAndSetId
     * stores that value on the Journal.
     */
    long addJournal(ContentValues cV) {
        return database.insert(TABLE_JOURNAL, null, cV);
    }

    long addBannerEvent(ContentValues cV) {
        return database.insert(TABLE_BANNER_EVENTS, null, cV);
    }

    /**
     * Writes only the columns present in cV. The long id is concatenated into the WHERE clause,
     * and an id with no matching row updates nothing and raises no error.
     */
    void updateJournal(long journalId, ContentValues cV) {
        database.update(TABLE_JOURNAL, cV, _ID + "=" + journalId, null);
    }

    /**
     * Returns true when a journal other than journalId already uses directoryName as its save
     * directory. Example: if rows 3 and 5 share a directory, hasDirectory(3, it) is true because
     * row 5 matches; a directory used only by row 3 gives false.
     */
    boolean hasDirectory(long journalId ,String directoryName){
        StringBuilder query = new StringBuilder();
        // Unlike the other lookups, the directory name goes into the SQL text through
        // StringUtilities.getStringForQuery rather than as a bound argument.
        query.append("SELECT COUNT(" + _ID + ") AS " + COUNTER + " FROM " + TABLE_JOURNAL).
                append(" where ").append(SAVE_DIRECTORY).append("=").
                append(StringUtilities.getStringForQuery(directoryName)).
                append(" AND ").append(_ID).append("!=").append(journalId);

        Cursor cursor = database.rawQuery(query.toString(), null);
        int counter = 0;

        // counter keeps its 0 if no row comes back.
        if (cursor.moveToFirst()) {
            counter = cursor.getInt(cursor.getColumnIndex(COUNTER));
        }
        cursor.close();

        return counter > 0;
    }

    /**
     * Returns rows whose username equals userName, passed as a bound argument, with the newest
     * submitted first.
     */
    Cursor getUserJournals(String userName) {
        String sorting = SORTING_VIEWER;
        String where = USERNAME + "=?";
        String[] args = new String[] {userName};
        return getJournals(sorting, where, args);
    }

    /**
     * Returns every journal regardless of user, with the newest published first.
     */
    Cursor getAllJournals() {
        String sorting = SORTING_BASE;
        String where = null;
        String[] args = null;
        return getJournals(sorting, where, args);
    }

    private Cursor getJournals(String sorting, String where, String[] args) {
        return database.query(
                TABLE_JOURNAL,
                null, // all columns
                where,
                args,
                null,
                null,
                sorting,
                null
        );
    }

    /**
     * Returns a cursor holding only the download status column: one row for an existing id, none
     * otherwise. LanlemexDBService.getJournalStatus turns an empty cursor into -1.
     */
    Cursor getJournalStatus(long journalId) {
        String[] columns = {DOWNLOAD_STATUS};
        String selection = _ID + "=" + journalId;
        return database.query(
                TABLE_JOURNAL,
                columns,
                selection,
                null, // - selectionArgs
                null, // - group by
                null, // - having
                null, // - sort order
                null // - limit
        );
    }

    /**
     * Same shape as getJournalStatus, but for downloaded bytes. The service maps an empty cursor
     * to -1.
     */
    Cursor getJournalProgress(long journalId) {
        String[] columns = {DOWNLOADED_BYTES};
        String selection = _ID + "=" + journalId;
        return database.query(
                TABLE_JOURNAL,
                columns,
                selection,
                null, // - selectionArgs
                null, // - group by
                null, // - having
                null, // - sort order
                null // - limit
        );
    }

    /**
     * Returns the number of journal rows, which is 0 for an empty table.
     */
    int getJournalsCount() {
        Cursor cursor = database.rawQuery(QUERY_COUNT, null);

        int counter = 0;
        if (cursor.moveToFirst()) {
            counter = cursor.getInt(cursor.getColumnIndex(COUNTER));
        }
        cursor.close();

        return counter;
    }

    /**
     * The id is bound as a string argument, and an id with no matching row deletes nothing.
     */
    void deleteJournal(long journalId) {
        String where = _ID + "=?";
        String[] args = new String[]{String.valueOf(journalId)};
        database.delete(TABLE_JOURNAL, where, args);
    }

    /**
     * Returns every queued event with all columns. There is no ORDER BY, so SQLite gives no
     * promise about row order.
     */
    Cursor getAllBannerEvents() {
        return database.query(
                TABLE_BANNER_EVENTS,
                null, // all columns
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * A null WHERE clause deletes every row.
     */
    void deleteAllBannerEvents() {
        database.delete(TABLE_BANNER_EVENTS, null, null);
    }

    /**
     * LanlemexDBService treats any row here as meaning banner info is already stored.
     * BannerInfoAssembler reads the row back.
     */
    public Cursor getBannerInfo() {
        return database.query(
                TABLE_BANNERS,
                null, // all columns
                null,
                null,
                null,
                null,
                null
        );
    }

    public void addBannerInfo(ContentValues cV) {
        database.insert(TABLE_BANNERS, null, cV);
    }

    /**
     * ServerConfigAssembler reads only the first row of this result, by column position.
     */
    public Cursor getServerConfig() {
        return database.query(
                TABLE_SERVER_CONFIG,
                null, // all columns
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Inserts a new row each call; LanlemexDBService only calls it when the table is empty,
     * keeping one config row.
     */
    public void addServerConfig(ContentValues cV) {
        database.insert(TABLE_SERVER_CONFIG, null, cV);
    }
}
