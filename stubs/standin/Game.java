// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.SoundAPI;
import com.fs.starfarer.api.SoundPlayerAPI;
import com.fs.starfarer.api.combat.BaseEveryFrameCombatPlugin;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;

import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

/** What the game does around the mod: loading it, and starting each combat with the mod's combat plugins. */
public final class Game {
    /** The game adds every combat plugin found in this package to each combat. */
    private static final String COMBAT_PLUGIN_PACKAGE = "data.scripts.plugins";

    /** The game's sounds are not played here. */
    private static final SoundPlayerAPI SOUND_PLAYER = new SoundPlayerAPI() {
        public void playLoop(String id, Object playingEntity, float pitch, float volume, Vector2f loc, Vector2f vel) {
        }

        public SoundAPI playSound(String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
            return null;
        }
    };

    private Game() {
    }

    /** Sets the game up around the settings, reads mod_info.json, creates its modPlugin and calls onApplicationLoad. */
    public static BaseModPlugin loadMod(Settings settings) throws Exception {
        Global.setSettings(settings);
        Global.setSoundPlayer(SOUND_PLAYER);
        Global.setSector(new Sector());
        JSONObject modInfo = new JSONObject(settings.readFile("mod_info.json"));
        BaseModPlugin plugin = (BaseModPlugin) Class.forName(modInfo.getString("modPlugin")).newInstance();
        plugin.onApplicationLoad();
        return plugin;
    }

    /** A new combat, holding one of each combat plugin of the mod's plugin package. */
    public static CombatEngine newCombat() throws Exception {
        CombatEngine engine = new CombatEngine();
        Global.setCombatEngine(engine);
        Enumeration<URL> folders = Game.class.getClassLoader().getResources(COMBAT_PLUGIN_PACKAGE.replace('.', '/'));
        while (folders.hasMoreElements()) {
            File[] files = new File(folders.nextElement().toURI()).listFiles();
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(".class") || name.contains("$")) continue;
                Class<?> type = Class.forName(COMBAT_PLUGIN_PACKAGE + "." + name.substring(0, name.length() - 6));
                if (BaseEveryFrameCombatPlugin.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                    engine.addPlugin((BaseEveryFrameCombatPlugin) type.newInstance());
                }
            }
        }
        return engine;
    }
}
