package unnamed;

import java.util.Set;

/**
 * Redeclares every ie0 method and adds getConfig, which returns an ie0.
 */
public interface SettingsHolder extends ie0 {
    ie0 getConfig();

    @Override
    Set<ie0.a<?>> b();

    @Override
    <ValueT> ValueT a(ie0.a<ValueT> key, ValueT defaultValue);

    @Override
    <ValueT> ValueT c(ie0.a<ValueT> key);

    @Override
    boolean d(ie0.a<?> key);

    @Override
    ie0.c e(ie0.a<?> configKey);
}
