package ru.seltetia.android.pult

import java.security.Permission
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric can't restart the app's process: where the app ends it (PultApp.restartApp calls
 * System.exit), the calling test fails with a SecurityException instead of the whole test JVM ending.
 * Surefire's own exit at the end of the run stays allowed (registered in META-INF/services).
 */
class NoExit : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        if (System.getSecurityManager() != null) return
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(status: Int) {
                if (Thread.currentThread().stackTrace.none { it.className.startsWith("org.apache.maven.surefire") })
                    throw SecurityException("the app called System.exit($status) in a test")
            }
        })
    }
}
