/*
 * Implementers must answer the five redeclared Config lookups directly and also hand out a Config
 * from getConfig, so callers can query an instance itself or through that object.
 */
package unnamed;

import androidx.camera.core.impl.Config;

import java.util.Set;

/**
 * Redeclares Config's option lookups and adds getConfig, which returns a Config.
 */
public interface SettingsHolder extends Config {
    Config getConfig();

    @Override
    Set<Config.Option<?>> listOptions();

    @Override
    <ValueT> ValueT retrieveOption(Config.Option<ValueT> key, ValueT defaultValue);

    @Override
    <ValueT> ValueT retrieveOption(Config.Option<ValueT> key);

    @Override
    boolean containsOption(Config.Option<?> key);

    @Override
    Config.OptionPriority getOptionPriority(Config.Option<?> configKey);
}
