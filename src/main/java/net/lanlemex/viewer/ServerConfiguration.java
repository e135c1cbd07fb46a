package net.lanlemex.viewer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.lanlemex.viewer.data.model.server.ServerConfig;
import net.lanlemex.viewer.data.model.server.ServerConfig.ServerConfigName;

/**
 * The feature flags and texts the server sends in the "parameters" of the magazine list. A flag is
 * on when its value is "1" (or "true"); a flag the server does not send takes nothing away.
 */
public class ServerConfiguration {

    private static final String VALUE_ON = "1";
    private static final String VALUE_TRUE = "true";
    private static final String VALUE_NULL = "null";

    private static ServerConfiguration instance;

    private volatile Map<ServerConfigName, String> values = new EnumMap<ServerConfigName, String>(ServerConfigName.class);

    public static synchronized ServerConfiguration getInstance() {
        if (instance == null) {
            instance = new ServerConfiguration();
        }
        return instance;
    }

    /**
     * Replaces the held parameters. Null (nothing stored yet) leaves every value unset.
     */
    public void init(List<ServerConfig> serverConfigList) {
        Map<ServerConfigName, String> newValues = new EnumMap<ServerConfigName, String>(ServerConfigName.class);
        if (serverConfigList != null) {
            for (ServerConfig serverConfig : serverConfigList) {
                // names the app does not know parse to null
                if (serverConfig != null && serverConfig.getName() != null) {
                    newValues.put(serverConfig.getName(), serverConfig.getValue());
                }
            }
        }
        values = newValues;
    }

    public boolean shouldAllowFeature(ServerConfigName feature) {
        String value = values.get(feature);
        return value == null || isOn(value);
    }

    /**
     * @return the greeting the server sends, or null.
     */
    public String getHelloText() {
        return values.get(ServerConfigName.MESSAGE);
    }

    /**
     * The landscape journal list is a grid instead of a pager when the server switches it on.
     */
    public boolean useGridViewForLandscape() {
        String value = values.get(ServerConfigName.MAGAZINE_DESIGN_LANDSCAPE);
        return value != null && isOn(value);
    }

    /**
     * The newest journal carries the "new" band when the server gives the band a text.
     */
    public boolean showNewLabel() {
        String text = values.get(ServerConfigName.NEW_ISSUE_BAND_TEXT);
        return text != null && text.length() > 0 && !text.equalsIgnoreCase(VALUE_NULL);
    }

    private static boolean isOn(String value) {
        return VALUE_ON.equals(value.trim()) || VALUE_TRUE.equalsIgnoreCase(value.trim());
    }
}
