/*
 * Describes one parameter: its name, optional label, position, description, flags and a list of
 * collected values. A position above zero marks it as positional. When no name is given, the label
 * serves as the name.
 */
package DalriNex;

import java.util.Vector;

class ParameterDefinition {

    public static final int NO_INDEX = -1;
    private String name = null;
    private String label = null;
    private String defaultName = "arg";
    private String description = null;
    private boolean required = false;
    private boolean hidden = false;
    /**
     * -1 means not positional; see isPositional.
     */
    private int position = -1;
    private Vector<String> values = new Vector<String>();

    ParameterDefinition(String name, String htmlDescription) {
        // This short form gives position 1, so the parameter counts as positional.
        this(name, null, 1, htmlDescription);
    }

    ParameterDefinition(String name, int position, String htmlDescription) {
        this(name, null, position, htmlDescription);
    }

    ParameterDefinition(String name, String label, int position, String htmlDescription) {
        this.name = name;
        this.label = label;
        this.position = position;
        this.description = htmlDescription;
    }

    public void addValue(String v) {
        values.add(v);
    }

    public void clearValues() {
        values.clear();
    }

    public boolean isRequired() {
        return required;
    }

    public String getName() {
        // Falls back to the label, which can also be null. getRawName returns the unmodified name
        // instead.
        if (name == null) {
            return label;
        }
        return name;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public String getRawName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the live Vector, so changes made by callers affect this definition.
     */
    public Vector<String> getValues() {
        return values;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPositional() {
        // Zero and negative values both mean not positional; only 1 and up count.
        return (position > 0);
    }

    public boolean hasDefaultName() {
        // True for the default "arg", false once setDefaultName is given null or "".
        return (defaultName != null && defaultName.length() > 0);
    }

    public boolean hasLabel() {
        return label != null;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDefaultName(String nm) {
        defaultName = nm;
    }

}
