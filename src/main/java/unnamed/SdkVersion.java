/*
 * Holds the Android API level, read once at class load, so callers can null-check SDK_VERSION
 * instead of touching Build directly.
 */
package unnamed;

import java.lang.reflect.Field;

public abstract class SdkVersion {
    public static final Integer SDK_VERSION;

    // Build.VERSION.SDK_INT read reflectively; null when unavailable or not positive.
    static {
        Integer result;
        try {
            // Looked up by name so the class also loads on a plain JVM, where this throws and the
            // result becomes null.
            Class versionClass = Class.forName("android.os.Build$VERSION");
            Field sdkIntField = versionClass.getField("SDK_INT");
            Object value = sdkIntField.get(null);
            result = value instanceof Integer ? (Integer) value : null;
        } catch (Throwable t) {
            result = null;
        }
        SDK_VERSION = result != null && result.intValue() > 0 ? result : null;
    }
}
