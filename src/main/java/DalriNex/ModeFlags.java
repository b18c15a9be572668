/*
 * Integer constants for an off value 0 and an on value 1.
 */
package DalriNex;

class ModeFlags {
    static final int MODE_OFF = 0;
    static final int MODE_ON = 1;
}
