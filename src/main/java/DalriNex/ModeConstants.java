/*
 * Integer mode codes: none is 0, read 1, write 2.
 */
package DalriNex;

public class ModeConstants {
    
    public static int MODE_NONE = 0;
    public static int MODE_READ = 1;
    public static int MODE_WRITE = 2;
    
}
