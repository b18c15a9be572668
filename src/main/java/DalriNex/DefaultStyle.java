package DalriNex;

	public class DefaultStyle extends StyleBase {

	  public DefaultStyle() {
	    primaryCode = 0xE0;
	    secondaryCode = 0x90;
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
