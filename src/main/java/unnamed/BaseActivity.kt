package unnamed

/** The base every screen extends: [ThemedActivity] (theme, language, permissions, session check). */
typealias BaseActivity = ThemedActivity
