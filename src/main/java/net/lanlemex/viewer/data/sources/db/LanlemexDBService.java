/*
 * Converts model objects to rows and back. Journal, BannerEvent, BannerInfo and ServerConfig each
 * pass through their own assembler into ContentValues for LanlemexDB writes, and cursors from
 * LanlemexDB return through the same assemblers. Each cursor opened here is closed on every normal
 * return path. The add methods for banner info and server config insert only while their table is
 * empty, so newer data is ignored until an upgrade rebuilds those tables.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import net.lanlemex.viewer.banners.BannerEvent;
import net.lanlemex.viewer.data.model.server.BannerInfo;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.data.model.server.ServerConfig;

@SuppressWarnings("WeakerAccess")
public class LanlemexDBService {

  private LanlemexDB lanlemexDAO;
  private JournalAssembler journalAssembler;
  private BannerEventsAssembler bannerEventsAssembler;
  private BannerInfoAssembler bannerInfoAssembler;
  private ServerConfigAssembler serverConfigAssembler;

  public LanlemexDBService() {
    // Opening the writable database through the shared helper first creates or upgrades the schema
    // if needed, so this constructor can do disk work.
    lanlemexDAO = new LanlemexDB(LanlemexDbHelper.getInstance().getWritableDatabase());
    journalAssembler = new JournalAssembler();
    bannerEventsAssembler = new BannerEventsAssembler();
    bannerInfoAssembler = new BannerInfoAssembler();
    serverConfigAssembler = new ServerConfigAssembler();
  }

  /**
   * @param journals Journals without id. After calling this method new Journals have Id.
   * @return List of Journals with Id
   */

  public List<Journal> addJournalsAndSetId(List<Journal> journals) {
    for (Journal journal : journals) {
      // If the insert fails, -1 comes back and is stored as this journal's id.
      long journalId = lanlemexDAO.addJournal(journalAssembler.assembleModel(journal));
      journal.setId(journalId);
    }
    // Returns the same list instance that was passed in, with the ids now set on its elements.
    return journals;
  }

  /**
   * Status and byte count are written in a single update, so a reader never sees one changed
   * without the other.
   */
  public void updateJournalStatusAndBytes(long journalId, int currentBytes, int downloadStatus) {
    ContentValues cV = new ContentValues();
    cV.put(LanlemexDB.DOWNLOADED_BYTES, currentBytes);
    cV.put(LanlemexDB.DOWNLOAD_STATUS, downloadStatus);
    lanlemexDAO.updateJournal(journalId, cV);
  }

  public void updateJournalStatus(long journalId, int downloadStatus) {
    ContentValues cV = new ContentValues();
    cV.put(LanlemexDB.DOWNLOAD_STATUS, downloadStatus);
    lanlemexDAO.updateJournal(journalId, cV);
  }

  public int getJournalProgress(long journalId) {
    Cursor cursor = lanlemexDAO.getJournalProgress(journalId);
    // -1 marks a journal id with no row, which keeps it distinct from a real count of 0 downloaded
    // bytes.
    int progress = -1;
    if (cursor.moveToFirst()) {
      progress = cursor.getInt(cursor.getColumnIndex(LanlemexDB.DOWNLOADED_BYTES));
    }
    cursor.close();
    return progress;
  }

  public short getJournalStatus(long journalId) {
    Cursor cursor = lanlemexDAO.getJournalStatus(journalId);
    // -1 means no row exists for journalId.
    short status = -1;
    if (cursor.moveToFirst()) {
      status = cursor.getShort(cursor.getColumnIndex(LanlemexDB.DOWNLOAD_STATUS));
    }
    cursor.close();
    return status;
  }

  public List<Journal> getUserJournals(String userName) {
    return getJournals(lanlemexDAO.getUserJournals(userName));
  }

  public List<Journal> getAllJournals() {
    return getJournals(lanlemexDAO.getAllJournals());
  }

  private List<Journal> getJournals(Cursor cursor) {
    List<Journal> journals = journalAssembler.assembleModels(cursor);
    cursor.close();
    return journals;
  }

  public boolean hasDirectory(long downloadId, String directory) {
    return lanlemexDAO.hasDirectory(downloadId, directory);
  }

  /**
   * Rewrites every column the assembler fills, keyed by the journal's current id.
   */
  public void updateJournal(Journal journal) {
    ContentValues cV = journalAssembler.assembleModel(journal);
    lanlemexDAO.updateJournal(journal.getId(), cV);
  }

  public int getJournalsCount() {
    return lanlemexDAO.getJournalsCount();
  }

  public void deleteJournals(List<Journal> journals) {
    for (Journal journal : journals) {
      lanlemexDAO.deleteJournal(journal.getId());
    }
  }

  public void updateJournals(List<Journal> journals) {
    for (Journal journal : journals) {
      ContentValues cV = journalAssembler.assembleModel(journal);
      lanlemexDAO.updateJournal(journal.getId(), cV);
    }
  }

  public long addBannerEvent(BannerEvent bannerEvent) {
    return lanlemexDAO.addBannerEvent(bannerEventsAssembler.assembleModel(bannerEvent));
  }

  /**
   * Reading before deleting means each stored event is handed out once and the table is left
   * empty.
   */
  public List<BannerEvent> getAllBannerEventsAndRemoveFromDB() {
    List<BannerEvent> bannerEvents = getBannerEvents(lanlemexDAO.getAllBannerEvents());
    lanlemexDAO.deleteAllBannerEvents();
    return bannerEvents;
  }

  private List<BannerEvent> getBannerEvents(Cursor cursor) {
    List<BannerEvent> bannerEvents = bannerEventsAssembler.assembleModels(cursor);
    cursor.close();
    return bannerEvents;
  }

  public void addBannerInfo(BannerInfo bannerInfo) {
    Cursor cursor = lanlemexDAO.getBannerInfo();
    // An existing row wins: a later call with different info returns without writing.
    if (cursor != null && cursor.getCount() > 0) {
      cursor.close();
      return;
    } else {
      cursor.close();
    }
    ContentValues cV = bannerInfoAssembler.assembleModel(bannerInfo);
    lanlemexDAO.addBannerInfo(cV);
  }

  public BannerInfo getBannerInfo() {
    Cursor cursor = lanlemexDAO.getBannerInfo();
    BannerInfo bannerInfo = bannerInfoAssembler.assembleModel(cursor);
    cursor.close();
    return bannerInfo;
  }

  /**
   * Returns null when no config row is stored. Otherwise it returns a list of
   * SERVER_CONFIG_PARAMS_COUNT entries.
   */
  public List<ServerConfig> getServerConfigList() {
    Cursor cursor = lanlemexDAO.getServerConfig();
    List<ServerConfig> serverConfigList = serverConfigAssembler.assembleModel(cursor);
    cursor.close();
    return serverConfigList;
  }

  public void addServerConfigList(List<ServerConfig> serverConfigList) {
    Cursor cursor = lanlemexDAO.getServerConfig();
    // Nothing is written when a row already exists, or when the list is null or empty.
    if (cursor != null && cursor.getCount() > 0){
      cursor.close();
      return;
    } else {
      cursor.close();
      if (serverConfigList == null || serverConfigList.size() ==0){
        return;
      }
      ContentValues cV = serverConfigAssembler.assembleModel(serverConfigList);
      lanlemexDAO.addServerConfig(cV);
    }
  }
}
