/*
 * Implements an attribute item whose operations fail with a DataException naming itemName, unless
 * a subclass overrides them. Reads go through resolveAttr and writes go through setAttrChecked.
 * The wrappers lookup, putAttr, putAttrValues and trySetAttr call these two methods and turn their
 * exceptions into null, silence or false. Each attribute holds at most one value.
 */
package DalriNex;

import java.util.Hashtable;
import java.util.Vector;

class AbstractItem extends RsbItem
{
   /**
    * Appears only in exception messages, so a subclass can set it to name itself in errors.
    */
   public String itemName = "_dyntemp";

   public void copyFrom(RsbItem from, boolean r) throws DataException
   {
   	throw new DataException("rsb:item", "CopyFrom operation is not supported by " + itemName);
   }

   @Override
   public String getAttrIndexed(String attrName, boolean returnOrig, int index) throws DataException
   {
   	// Indexes start at 1, and the single value sits at index 1; index 0 or 2 throws.
   	if(index == 1)
   	   return resolveAttr(attrName, returnOrig);
   	else
   	   throw new DataException("rsb:item","Invalid index, there is only a single value for the attribute " + attrName + " in item " + itemName);
   }

   @Override
   public int countAttr(String attrName, boolean returnOrig) throws DataException
   {
   	int i = 1;
   	// The count is only ever 0 or 1, and it is 0 exactly when resolveAttr returns null; any
   	// exception resolveAttr throws passes through.
   	if(resolveAttr(attrName, returnOrig)==null)i=0;
      return i;
   }

   @Override
   public String resolveAttr(String attrName, boolean returnOrig) throws DataException
   {
   	throw new DataException("rsb:item", "getAttr operation is not supported by " + itemName);
   }

   @Override
   public Vector lookup(String name, boolean parseName)
   {
      Vector result = new Vector();
      String val=null;
      try
      {
         val = resolveAttr(name,parseName);
      }
      catch(Exception ex){}
   	if(val != null)
   	   result.add(val);
   	else
   	   result = null;
      return result;
   }

   @Override
   public void putAttrValues(String name, Vector val)
   {
      // Only the first element is stored; a null or empty Vector is ignored.
      if(val!=null && val.size()>0)
	      try
	      {
	         setAttrChecked(name,(String)val.elementAt(0));
	      }
	      catch(Exception ex){}
   }

   @Override
   public void putAttr(String name, String val)
   {
   	try
   	{
   	   setAttrChecked(name,val);
   	}
   	catch(Exception ex){}
   }
   
   @Override
   public Vector collect(String name, boolean top)
   {
      return new Vector();
   }

   @Override
   public void addNamespace(String name, String val)
   {
   	/* not implemented */
   }

   @Override
   public void removeNamespace(String name, String val)
   {
   	/* not implemented */
   }

   @Override
   public boolean trySetAttr(String attrName, String value)
   {
   	// Converts the checked setter's exception into a false result, so a subclass that overrides
   	// setAttrChecked makes this return true.
   	try{
   	   setAttrChecked(attrName,value);
   	   return true;
   	}catch(Exception ex){
         return false;
   	}
   }

   @Override
   public void setAttrChecked(String attrName, String value) throws DataException
   {
   	throw new DataException("rsb:item", "setAttr operation is not supported by " + itemName);
   }

   public void appendAttr(String attrName, String value) throws DataException
   {
   	throw new DataException("rsb:item", "AppendAttr operation is not supported by " + itemName);
   }

   public String getDefaultAttr(String attrName)
   {
      return null;
   }

   public void clearAttr(String attrName) throws DataException
   {
   	throw new DataException("rsb:item", "ClearAttr operation is not supported by " + itemName);
   }

   public Hashtable getAttrMap()
   {
   	return new Hashtable();
   }
}
