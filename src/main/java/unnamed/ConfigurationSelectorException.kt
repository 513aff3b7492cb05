/*
 * Builds the message for a configuration selector that found no value, naming the failing selector
 * and what it supports.
 */
package unnamed

/**
 * Exception thrown when a configuration selector couldn't select a value.
 */
class ConfigurationSelectorException : AppException {
    constructor(klass: Class<out Dimensions>, supportedParameters: Collection<Dimensions>) :
            super("${klass.simpleName} configuration selector couldn't select a value." +
                    " Supported parameters: $supportedParameters")
    /**
     * The range is printed by its start and inclusive end, so any ClosedRange type fits.
     */
    constructor(configurationName: String, supportedRange: ClosedRange<*>) :
            super("$configurationName configuration selector couldn't select a value." +
                    " Supported parameters from: ${supportedRange.start} to ${supportedRange.endInclusive}.")
}
