/*
 * Preset configuration with a fixed length and flags; clone builds a new preset and copies this
 * instance's state into it.
 */
package DalriNex;

	public class DefaultStyle extends ConfigBase {

	  public DefaultStyle() {
	    length = 0xE0;
	    flags = 0x90;
	    try {
	      initialize();
	    }
	    catch (Exception e) {
	    }
	  }
	
	  @Override
	  public Object clone() throws CloneNotSupportedException {
	  	DefaultStyle ret = new DefaultStyle();
	    copyTo(ret);
	    return ret;
	  }

	}
