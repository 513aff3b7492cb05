/*
 * Builds a ConfiguredClient by passing five fields of the given Client.Configuration straight
 * through in constructor order; it keeps no state.
 */
package unnamed

class ClientFactory : Client.Factory {
    override fun create(configuration: Client.Configuration): Client {
        return ConfiguredClient(
            configuration.context,
            configuration.name,
            configuration.callback,
            configuration.useNoBackupDirectory,
            configuration.allowDataLossOnRecovery
        )
    }
}
