// Stand-in for the online-config SDK: the online parameters are a properties file named by the
// system property "online.params" (default stubs/online-params.properties) instead of a server.
package net.testin.android;

import android.content.Context;

import net.testin.android.onlineconfig.hnbqse;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class hnafse {
    private static hnafse instance;

    private final Context context;
    private boolean inited;

    private hnafse(Context context) {
        this.context = context;
    }

    public static synchronized hnafse getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new hnafse(context);
        }
        return instance;
    }

    public void init(String appId, String secret, boolean testMode) {
        inited = true;
    }

    /** Looks the key up in the online parameters; fails when init has not run or the key is missing. */
    public void ercysd(String key, hnbqse callback) {
        String value = inited && key != null ? load().getProperty(key) : null;
        if (value == null) {
            callback.erfbsd(key);
        } else {
            callback.erfcsd(key, value);
        }
    }

    private static Properties load() {
        Properties params = new Properties();
        try (Reader in = new FileReader(System.getProperty("online.params", "stubs/online-params.properties"),
                StandardCharsets.UTF_8)) {
            params.load(in);
        } catch (IOException e) {
            // No parameters file: every key is missing.
        }
        return params;
    }
}
