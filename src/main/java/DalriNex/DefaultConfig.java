/*
 * Builds a ConfigBase with fixed length and flags, then runs initialize, ignoring any failure it
 * raises.
 */
package DalriNex;

public class DefaultConfig extends ConfigBase
{
   public DefaultConfig()
   {
   	super();

   	length = 256;
   	flags = 136;

   	try
   	{
         initialize();
   	}
   	catch(Exception ex){}
   }

   @Override
   public Object clone() throws CloneNotSupportedException
   {
   	DefaultConfig c = new DefaultConfig();
      copyTo(c);
      return c;
   }
}
