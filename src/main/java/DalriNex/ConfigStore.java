/*
 * Interface for a titled store whose named properties can be tested for definition and read.
 */
package DalriNex;

public interface ConfigStore {
	public void setTitle(String title);
	public boolean isDefined(String property);
	public String getValue(String property);
	public String getTitle();
}
