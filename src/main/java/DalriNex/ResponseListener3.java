/*
 * Callback interface receiving result entries and property name/content-type pairs.
 */
package DalriNex;

public interface ResponseListener3 {
	public void onResult (String name, byte[] charData, String xmlTag, String attrName, String attrValue, boolean[] filterArray);
	public void onProperty (String name, String contentType);
}
