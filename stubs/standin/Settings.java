// Stand-in for the Starsector game itself (the host that loads and runs the mod); no part of the mod.
package standin;

import com.fs.starfarer.api.ModManagerAPI;
import com.fs.starfarer.api.SettingsAPI;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.CDL;
import org.json.JSONArray;
import org.json.JSONObject;

/** The game's settings: the registered hulls, variants and weapons, the mod's files, the enabled mods. */
public class Settings implements SettingsAPI, ModManagerAPI {
    private final File modRoot;
    private final Map<String, HullSpec> hulls = new HashMap<>();
    private final Map<String, Variant> variants = new HashMap<>();
    private final Map<String, WeaponSpec> weapons = new HashMap<>();
    private final Set<String> enabledMods = new HashSet<>();
    private final List<String> loadedFiles = new ArrayList<>();
    private JSONObject strings;

    public Settings(File modRoot) {
        this.modRoot = modRoot;
    }

    public String readFile(String path) throws IOException {
        String text = new String(Files.readAllBytes(new File(modRoot, path).toPath()), StandardCharsets.UTF_8);
        loadedFiles.add(path);
        return text;
    }

    /** The mod files read so far, in order. */
    public List<String> getLoadedFiles() {
        return loadedFiles;
    }

    public void addHull(String id, HullSpec hull) {
        hulls.put(id, hull);
    }

    /** A variant, or a fighter wing, by the id the game spawns it under. */
    public void addVariant(String id, Variant variant) {
        variants.put(id, variant);
    }

    public Variant getVariant(String id) {
        if (!variants.containsKey(id)) throw new IllegalArgumentException("no variant " + id);
        return variants.get(id);
    }

    public void addWeapon(WeaponSpec weapon) {
        weapons.put(weapon.id, weapon);
    }

    public WeaponSpec getWeaponSpec(String id) {
        if (!weapons.containsKey(id)) throw new IllegalArgumentException("no weapon " + id);
        return weapons.get(id);
    }

    public void setModEnabled(String id, boolean enabled) {
        if (enabled) enabledMods.add(id);
        else enabledMods.remove(id);
    }

    public boolean isModEnabled(String id) {
        return enabledMods.contains(id);
    }

    public ModManagerAPI getModManager() {
        return this;
    }

    public ShipHullSpecAPI getHullSpec(String hullId) {
        if (!hulls.containsKey(hullId)) throw new IllegalArgumentException("no hull " + hullId);
        return hulls.get(hullId);
    }

    public ShipVariantAPI createEmptyVariant(String hullVariantId, ShipHullSpecAPI hullSpec) {
        return new Variant((HullSpec) hullSpec);
    }

    public SpriteAPI getSprite(String category, String key) {
        return new Sprite();
    }

    /** The mod's text for the id, from data/strings/strings.json. */
    public String getString(String category, String id) {
        if (strings == null) {
            try {
                strings = new JSONObject(readFile("data/strings/strings.json"));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return strings.getJSONObject(category).getString(id);
    }

    /** The rows of a CSV file with a header row, one JSON object a row. */
    public JSONArray loadCSV(String path) throws IOException {
        JSONArray rows = CDL.toJSONArray(readFile(path));
        return rows == null ? new JSONArray() : rows;
    }
}
