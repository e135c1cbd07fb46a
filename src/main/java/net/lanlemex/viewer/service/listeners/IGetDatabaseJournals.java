/*
 * Callback that receives the list of journals loaded from the database.
 */
package net.lanlemex.viewer.service.listeners;

import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;

public interface IGetDatabaseJournals {
	void onDatabaseJournalsLoaded(List<Journal> databaseJournals);
}
