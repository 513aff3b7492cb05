/*
 * Names the two settings tabs, TARIFFS and OPTIONS.
 */
package unnamed

enum class SettingsTab { TARIFFS, OPTIONS }
