// Stand-in for the Starsector game API, which no registry serves; no part of the mod.
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.api.combat.CombatEngineAPI;

import org.apache.log4j.Logger;

public class Global {
    private static SettingsAPI settings;
    private static SectorAPI sector;
    private static CombatEngineAPI combatEngine;
    private static SoundPlayerAPI soundPlayer;

    public static SettingsAPI getSettings() {
        return settings;
    }

    public static void setSettings(SettingsAPI settings) {
        Global.settings = settings;
    }

    public static SectorAPI getSector() {
        return sector;
    }

    public static void setSector(SectorAPI sector) {
        Global.sector = sector;
    }

    public static CombatEngineAPI getCombatEngine() {
        return combatEngine;
    }

    public static void setCombatEngine(CombatEngineAPI combatEngine) {
        Global.combatEngine = combatEngine;
    }

    public static SoundPlayerAPI getSoundPlayer() {
        return soundPlayer;
    }

    public static void setSoundPlayer(SoundPlayerAPI soundPlayer) {
        Global.soundPlayer = soundPlayer;
    }

    public static Logger getLogger(Class c) {
        return Logger.getLogger(c);
    }
}
