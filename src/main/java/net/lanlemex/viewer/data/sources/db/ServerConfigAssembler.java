/*
 * Converts server configuration between a list of name/value ServerConfig entries and the server
 * config table row. Writing turns each name into a prefixed column key. Reading walks the row's
 * columns by position and pairs each one with the name at the same index in
 * ServerConfig.allFeatures.
 */
package net.lanlemex.viewer.data.sources.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanlemex.viewer.data.model.server.ServerConfig;

class ServerConfigAssembler {
    /**
     * Example: a name whose toString is "Map" becomes the key server_config_map. Entries with a
     * null name are skipped, and a later entry with the same name overwrites an earlier one.
     */
    ContentValues assembleModel(List<ServerConfig> serverConfig){
        ContentValues cV = new ContentValues();

        for (ServerConfig config:serverConfig){
            if (config.getName() != null){
                cV.put(LanlemexDB.SERVER_CONFIG_PREFIX + config.getName().toString().toLowerCase(), config.getValue());
            }
        }
        return cV;
    }

    // Returns null when the table has no rows
    List<ServerConfig> assembleModel(Cursor cursor) {
        List<ServerConfig> serverConfigList;

        // Only the first row is read, matching the one-row rule kept by
        // LanlemexDBService.addServerConfigList.
        if (cursor.moveToFirst()){
            serverConfigList = new ArrayList<>();
            // Relies on ServerConfig.allFeatures listing names in the same order as the table
            // columns. A mismatch pairs names with the wrong values.
            for (int i = 0; i < LanlemexDB.SERVER_CONFIG_PARAMS_COUNT; i++){
                ServerConfig serverConfig = new ServerConfig();
                serverConfig.setName(ServerConfig.allFeatures.get(i));
                // column 0 is _id
                serverConfig.setValue(cursor.getString(i+1));
                serverConfigList.add(serverConfig);
            }
        } else {
            serverConfigList = null;
        }
        return serverConfigList;
    }

}
