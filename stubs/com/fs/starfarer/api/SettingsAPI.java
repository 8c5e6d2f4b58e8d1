// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api;

import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipVariantAPI;
import com.fs.starfarer.api.graphics.SpriteAPI;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public interface SettingsAPI {
    ShipVariantAPI createEmptyVariant(String hullVariantId, ShipHullSpecAPI hullSpec);

    ShipHullSpecAPI getHullSpec(String hullId);

    ModManagerAPI getModManager();

    SpriteAPI getSprite(String category, String key);

    String getString(String category, String id);

    JSONArray loadCSV(String path) throws IOException, JSONException;
}
