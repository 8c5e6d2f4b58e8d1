// Stand-in for GraphicsLib, which no registry serves; no part of the mod.
package org.dark.shaders.util;

import com.fs.starfarer.api.Global;

import org.apache.log4j.Logger;

/** Reads a mod's normal/surface map data; the stand-in renders no maps, so the rows are only read. */
public class TextureData {
    public static void readTextureDataCSV(String localPath) {
        try {
            Global.getSettings().loadCSV(localPath);
        } catch (Exception e) {
            Logger.getLogger(TextureData.class).error("could not load texture data " + localPath, e);
        }
    }
}
