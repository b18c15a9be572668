/*
 * Pairs a byte array with an offset that starts at zero.
 */
package DalriNex;

class ChunkBuffer {

    byte[] data;
    int offset = 0;

}
