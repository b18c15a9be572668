/*
 * Collects option settings through chained setters, and build turns them into a
 * ParameterDefinition. The finally block resets every field even when construction throws, so the
 * next option starts from the defaults.
 */
package DalriNex;

class OptionBuilder {
  private String description;
  private String argName = "arg";
  private boolean required;
  /**
   * -1 marks an option without an argument; hasArg and hasOptionalArg set it to 1.
   */
  private int numArgs = -1;
  private boolean optionalArg;
  private String longOpt;

  private void reset() {
    description = null;
    argName = "arg";
    longOpt = null;
    required = false;
    numArgs = -1;
    optionalArg = false;
  }

  public OptionBuilder setLongOpt(String longOpt) {
    this.longOpt = longOpt;
    return this;
  }

  public OptionBuilder hasArg() {
    numArgs = 1;
    return this;
  }

  public OptionBuilder setHasArg(boolean hasArg) {
    numArgs = hasArg ? 1 : -1;
    return this;
  }

  public OptionBuilder setArgName(String argName) {
    this.argName = argName;
    return this;
  }

  public OptionBuilder setRequired() {
    required = true;
    return this;
  }

  public OptionBuilder hasOptionalArg() {
    numArgs = 1;
    optionalArg = true;
    return this;
  }

  public OptionBuilder setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   * The no-argument form needs a long name, because it builds with a null short name.
   */
  public ParameterDefinition build() throws DataException {
    if (longOpt == null) {
      throw new DataException("OptionBuilder", OptionMessages.longOptionMissing);
    }
    return build(null);
  }

  public ParameterDefinition build(String shortOpt) throws DataException {
    ParameterDefinition result = null;
    // At least one of the short and long names must be non-empty.
    if (StringUtil.isEmpty(shortOpt) && StringUtil.isEmpty(longOpt)) {
      throw new DataException("OptionBuilder", OptionMessages.longOrShortMissing);
    }
    try {
      result = new ParameterDefinition(shortOpt, description);

      result.setLabel(longOpt);
      result.setRequired(required);
      // An optional argument is recorded as hidden, so hasOptionalArg yields position 1 with
      // hidden set to true.
      result.setHidden(optionalArg);
      result.setPosition(numArgs);
      result.setDefaultName(argName);

    } finally {
      reset();
    }
    return result;
  }
}
