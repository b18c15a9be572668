/*
 * Level-filtered logger base: subclasses supply writeLine and writeError, while logDetails and
 * logBytes build lines prefixed with the local host name. A line is written only when its level is
 * at least the configured level; logMessage and flush do nothing here.
 */
package DalriNex;

abstract class Logger3 {
	public static final int LEVEL_TRACE = 0;
	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 3;
	public static final int LEVEL_ERROR = 4;
	private int level;

	protected Logger3(int level) {
		this.level = level;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int value) {
		this.level = value;
	}

	/**
	 * Example: with level LEVEL_WARN (3), LEVEL_INFO (2) is off and LEVEL_ERROR (4) is on.
	 */
	public boolean isEnabled(int level) {
		return level >= this.level;
	}

	public void logMessage(String category, String message, int level) {
	}

	public void flush() {
	}

	public void logDetails(String category, String subCategory, String details,
			int level) {
		if (isEnabled(level)) {
			StringBuilder line = new StringBuilder();

			// Line shape is "[host][category] sub - details", and each optional part is left out
			// when null.
			line.append("[").append(getLogPrefix()).append("]");
			if (category != null) {
				line.append("[").append(category).append("]");
			}
			if (subCategory != null) {
				line.append(" ").append(subCategory);
			}
			if (details != null) {
				line.append(" - ").append(details);
			}
			emitIfEnabled(line.toString(), level);
		}
	}

	public void logBytes(String category, String subCategory, String details,
			byte[] bytes, int level) {
		if (isEnabled(level)) {
			StringBuilder line = new StringBuilder();

			line.append("[").append(getLogPrefix()).append("]");
			if (category != null) {
				line.append("[").append(category).append("]");
			}
			if (subCategory != null) {
				line.append(" ").append(subCategory);
			}
			if (details != null) {
				line.append(" - ").append(details);
			}
			// A null array is marked "(N/A)" instead of being left out.
			if (bytes == null) {
				line.append(" (N/A)");
			} else {
				StringBuilder hexLine = new StringBuilder();

				for (int i = 0; i < bytes.length; i++) {
					byte b = bytes[i];

					if (i > 0) {
						hexLine.append(", ");
					}
					// No zero padding, and negative bytes print as their unsigned value: bytes 10
					// and -1 give "0xa, 0xff".
					hexLine.append(String.format("0x%x", new Object[] { Byte
							.valueOf(b) }));
				}

				line.append(" ").append(hexLine.toString());
			}

			emitIfEnabled(line.toString(), level);
		}
	}

	protected abstract void writeLine(String paramString);

	protected abstract void writeError(String paramString);

	private void emitIfEnabled(String line, int level) {
		if (isEnabled(level))
			writeLine(line);
	}

	private void emitErrorIfEnabled(String line, int level) {
		if (isEnabled(level))
			writeError(line);
	}

	private String getLogPrefix() {
		return NetUtil.getLocalHostName();
	}
}
