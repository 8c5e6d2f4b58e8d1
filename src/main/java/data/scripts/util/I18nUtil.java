/*
 * Builds string ids from a fixed category and prefix, then looks them up in the game settings.
 */
package data.scripts.util;

import com.fs.starfarer.api.Global;

public class I18nUtil {
    private I18nUtil() {
    }

    /**
     * 一组文本：按类别与键前缀查 data/strings/strings.json
     */
    public static class I18nSection {
        private final String category;
        private final String keyPrefix;
        private final boolean useUnderline;

        /**
         * @param category     strings.json 中的类别
         * @param keyPrefix    键前缀
         * @param useUnderline 非空前缀与键之间是否加下划线
         */
        public I18nSection(String category, String keyPrefix, boolean useUnderline) {
            this.category = category;
            this.keyPrefix = keyPrefix;
            this.useUnderline = useUnderline;
        }

        public String get(String key) {
            // An empty prefix leaves the key unchanged. Otherwise prefix "bird" with key "name"
            // gives "bird_name" with the underline and "birdname" without it.
            String id = keyPrefix.isEmpty() ? key : keyPrefix + (useUnderline ? "_" : "") + key;
            return Global.getSettings().getString(category, id);
        }
    }
}
