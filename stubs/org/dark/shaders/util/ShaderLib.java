// Stand-in for GraphicsLib, which no registry serves; no part of the mod.
package org.dark.shaders.util;

/** GraphicsLib's shader renderer; the stand-in has no shaders to set up. */
public class ShaderLib {
    public static void init() {
    }
}
