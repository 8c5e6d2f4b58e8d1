/*
 * Initializes the shader library and loads this mod's light and texture data when the game starts,
 * and offers a check for whether the mod with id "nexerelin" is enabled.
 */
package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import org.dark.shaders.light.LightData;
import org.dark.shaders.util.ShaderLib;
import org.dark.shaders.util.TextureData;

public class SFSModPlugin extends BaseModPlugin {

    public static boolean isExerelin(){
        return Global.getSettings().getModManager().isModEnabled("nexerelin");
    }
    @Override
    public void onApplicationLoad(){
        // Runs first, before the two CSV reads below.
        org.dark.shaders.util.ShaderLib.init();
        LightData.readLightDataCSV("data/config/modFiles/SF_light_data.csv");
        TextureData.readTextureDataCSV("data/config/modFiles/SF_texture_data.csv");
    }
    @Override
    public PluginPick<ShipAIPlugin> pickShipAI(FleetMemberAPI member, ShipAPI ship) {
        // Null supplies no custom AI for any ship, so the game's default AI is used.
        return null;
    }
}
