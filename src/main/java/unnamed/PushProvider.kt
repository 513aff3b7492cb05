package unnamed

/**
 * Push messaging services the app knows: Firebase or Huawei.
 */
enum class PushProvider {
    FIREBASE, HUAWEI
}
