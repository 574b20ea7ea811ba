/*
 * Gives single-instance access to classpath resources opened relative to this class. getPlatform
 * returns the microedition.platform property, or an empty string when the property is unset or
 * reading it throws.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceLoader {
    private static ResourceLoader INSTANCE = new ResourceLoader();

    public static ResourceLoader getInstance() {
        return INSTANCE;
    }

    public InputStream openResource(String path) {
        return this.getClass().getResourceAsStream(path);
    }

    public static String getPlatform() {
        String platform = null;

        try {
            platform = System.getProperty("microedition.platform");
        } catch (Exception e) {
        }

        if (platform == null) {
            platform = "";
        }

        return platform;
    }
}
