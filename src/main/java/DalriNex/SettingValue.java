/*
 * InsertOperation that also holds a string value, null until set, and always reports itself valid.
 */
package DalriNex;

class SettingValue extends InsertOperation implements ValueHolder {
	public String value = null;

	public SettingValue(Parent p) throws Exception {
		super(p);
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isValid() {
		return true;
	}
}
