/*
 * Static helpers that each fetch the holder's config through getConfig and forward one call to it,
 * returning its result unchanged.
 */
package unnamed;

import java.util.Set;

public final class ConfigAccess {
    public static boolean hasOption(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey) {
        return settingsHolder.getConfig().contains(configKey);
    }

    /**
     * Unlike the other helpers, this one keys the entry by a plain String rather than a ConfigKey.
     */
    public static void setOption(SettingsHolder settingsHolder, String str, ConfigStore.ConfigValue configValue) {
        settingsHolder.getConfig().put(str, configValue);
    }

    public static ConfigStore.ConfigEntry getOptionState(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey) {
        return settingsHolder.getConfig().getEntry(configKey);
    }

    public static Set getOptionValues(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey) {
        return settingsHolder.getConfig().getValues(configKey);
    }

    /**
     * Returns whatever key set the store reports; the raw Set type gives callers no element type
     * checking.
     */
    public static Set getAllKeys(SettingsHolder settingsHolder) {
        return settingsHolder.getConfig().getKeys();
    }

    public static Object getOptionObject(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey) {
        return settingsHolder.getConfig().getValue(configKey);
    }

    /**
     * Forwards to the store's getOrDefault with obj as its second argument and returns that call's
     * result; nothing here writes to the store.
     */
    public static Object replaceOption(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey, Object obj) {
        return settingsHolder.getConfig().getOrDefault(configKey, obj);
    }

    public static Object setOptionState(SettingsHolder settingsHolder, ConfigStore.ConfigKey configKey, ConfigStore.ConfigEntry configEntry) {
        return settingsHolder.getConfig().setEntry(configKey, configEntry);
    }
}
