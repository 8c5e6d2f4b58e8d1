/*
 * Loads the mod and checks that it yields an SFSModPlugin, that it reads exactly mod_info.json and
 * the two modFiles CSVs in that order, and that isExerelin follows the nexerelin flag in the
 * shared settings.
 */
package data.scripts;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static example.SFSExample.load;
import static example.SFSExample.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SFSModPluginTest {
    @Test
    public void theGameStartsTheModPluginWhichReadsBothGraphicsLibFilesAndFollowsNexerelin() throws Exception {
        // load builds a new Settings, so the file list holds only what this load read.
        assertTrue(load() instanceof SFSModPlugin);
        List<String> read = settings.getLoadedFiles();
        assertEquals(Arrays.asList("mod_info.json", "data/config/modFiles/SF_light_data.csv",
                "data/config/modFiles/SF_texture_data.csv"), read);

        assertFalse(SFSModPlugin.isExerelin());
        settings.setModEnabled("nexerelin", true);
        assertTrue(SFSModPlugin.isExerelin());
        // settings is static and reused by other tests, so the flag is switched back off.
        settings.setModEnabled("nexerelin", false);
    }
}
