// Stand-in for GraphicsLib, which no registry serves; no part of the mod.
package org.dark.shaders.light;

import com.fs.starfarer.api.Global;

import org.apache.log4j.Logger;

/** Reads a mod's light data; the stand-in renders no lights, so the rows are only read. */
public class LightData {
    public static void readLightDataCSV(String localPath) {
        try {
            Global.getSettings().loadCSV(localPath);
        } catch (Exception e) {
            Logger.getLogger(LightData.class).error("could not load light data " + localPath, e);
        }
    }
}
