/*
 * Checks that ServerConfiguration answers its feature, greeting, landscape-grid and new-label
 * queries from server parameters. It does this twice: once with parameters parsed straight from a
 * list reply, and once with the same parameters written to the database and read back. The same
 * singleton is initialised three times in a row, so each init call must replace what the one
 * before it set. The middle call, with null, shows the defaults.
 */
package net.lanlemex.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.lanlemex.viewer.data.model.server.ServerConfig.ServerConfigName;
import net.lanlemex.viewer.data.model.server.ServerDataJournal;
import net.lanlemex.viewer.data.parser.MagazineListParser;
import net.lanlemex.viewer.data.sources.db.LanlemexDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigurationTest {

    /**
     * A list reply with an empty journal map and six parameters. AUDIO is absent from it, and
     * NOT_A_FEATURE sits among the real names, which the other parameters must come through
     * unharmed.
     */
    private static final String LIST = "{\"map\":[],\"parameters\":["
            + "{\"name\":\"VIDEO\",\"value\":\"0\"},{\"name\":\"ALLOW_PAYMENTS\",\"value\":\"1\"},"
            + "{\"name\":\"MESSAGE\",\"value\":\"Hello\"},{\"name\":\"MAGAZINE_DESIGN_LANDSCAPE\",\"value\":\"1\"},"
            + "{\"name\":\"NEW_ISSUE_BAND_TEXT\",\"value\":\"New\"},{\"name\":\"NOT_A_FEATURE\",\"value\":\"0\"}]}";

    @Test
    public void answersWhatTheServerParametersSetAlsoAfterTheDatabase() {
        // The username argument is null because only the parsed parameters are used here.
        ServerDataJournal serverData = MagazineListParser.parse(LIST, null);
        ServerConfiguration configuration = ServerConfiguration.getInstance();

        configuration.init(serverData.getParameters());
        assertSetByServer(configuration);

        // Nothing stored yet: every feature stays allowed, with no greeting.
        configuration.init(null);
        assertTrue(configuration.shouldAllowFeature(ServerConfigName.VIDEO));
        assertNull(configuration.getHelloText());
        assertFalse(configuration.useGridViewForLandscape());
        assertFalse(configuration.showNewLabel());

        // Offline the service takes the parameters back from the database.
        LanlemexDBService databaseService = new LanlemexDBService();
        databaseService.addServerConfigList(serverData.getParameters());
        // Reading the parameters back from the database must give the same answers as the parsed
        // list, so the round trip loses nothing the configuration reads.
        configuration.init(databaseService.getServerConfigList());
        assertSetByServer(configuration);
    }

    private static void assertSetByServer(ServerConfiguration configuration) {
        assertFalse(configuration.shouldAllowFeature(ServerConfigName.VIDEO));
        assertTrue(configuration.shouldAllowFeature(ServerConfigName.ALLOW_PAYMENTS));
        // AUDIO never appears in the reply yet is allowed, so a feature the server does not name
        // counts as allowed.
        assertTrue(configuration.shouldAllowFeature(ServerConfigName.AUDIO));
        assertEquals("Hello", configuration.getHelloText());
        // These expectations tie MAGAZINE_DESIGN_LANDSCAPE "1" to the landscape grid and
        // NEW_ISSUE_BAND_TEXT "New" to the new label.
        assertTrue(configuration.useGridViewForLandscape());
        assertTrue(configuration.showNewLabel());
    }
}
