package DalriNex;

/**
 * The CommandLine options messages that will be utilized during the parsing of the options.
 */
class OptionMessages {
    /**
     * Used when a long option is missing for a particular option.
     */
    static String longOptionMissing = "The long option is missing.";

    /**
     * Used when both the short and long options are missing.
     */
    static String longOrShortMissing = "Either the long or short option is missing.";

    /**
     * Used when the parser encounters an option it does not recognize.
     */
    static String unrecognizedOption = "Unrecognized option: {0}.";

    /**
     * The {0} placeholder must be filled in by the caller before the text is shown.
     */
    static String missingArgument = "Missing argument for option: {0}.";

}
