// Stand-in for the online-config SDK's callback type: erfcsd(key, value) on success,
// erfbsd(key) on failure.
package net.testin.android.onlineconfig;

public interface hnbqse {
    void erfcsd(String paramKey, String paramValue);

    void erfbsd(String paramKey);
}
