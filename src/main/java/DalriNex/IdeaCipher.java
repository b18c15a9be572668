/*
 * Implements the IDEA block cipher on 8-byte blocks of four 16-bit big-endian words. expandKey
 * fills the subkey array from the key, buildDecryptionKey inverts those 52 subkeys, and
 * cipherBlock runs eight rounds and an output transform in place. Whether it encrypts or decrypts
 * depends only on the subkeys it is given.
 */
package DalriNex;

/**
 * Implementacja algorytmów z rodziny szyfrow blokowych.
 */
public class IdeaCipher {
    static private short readShort(byte[] buffer, int offset) {
        return
                (short)(((buffer[offset]<<8) & 0xff00) |
                        ((buffer[offset+1]) & 0x00ff));
    }

    static private void writeShort(short val, byte[] buffer, int offset) {
        buffer[offset] = (byte)(val>>>8);
        buffer[offset+1] = (byte)val;
    }

    static void expandKey(byte[] key, short[] expanded) {
        for (int i=0; i<expanded.length; i++) {
            // The first key.length/2 subkeys come straight from the key; each later one joins the
            // low 7 bits of one earlier subkey with the high 9 bits of another.
            if (i < key.length / 2) {
                expanded[i] = readShort(key, i * 2);
            }
            else {
                // At positions 6 and 7 within a group of eight, the source words wrap to the start
                // of the previous group, hence the offsets 14 and 15.
                if ((i+1) % 8 == 0) {
                    expanded[i] = (short)
                            ((((expanded[i-15]&65535) << 9) |
                                    ((expanded[i-14]&65535) >>> 7)) & 65535);
                }
                else if ((i+2) % 8 < 2) {
                    expanded[i] = (short)
                            ((((expanded[i-7]&65535) << 9) |
                                    ((expanded[i-14]&65535) >>> 7)) & 65535);
                }
                else {
                    expanded[i] = (short)
                            ((((expanded[i-7]&65535) << 9) |
                                    ((expanded[i-6]&65535) >>> 7)) & 65535);
                }
            }
        }
    }

    static void buildDecryptionKey(byte[] key, short[] dkey) {
        short[] ek = new short[52];
        expandKey(key, ek);
        int idx_e = 0;
        // Decryption subkeys run in reverse round order: multiplicative ones become their inverses
        // mod 65537 and additive ones their negatives mod 65536.
        dkey[48] = modInverse(ek[idx_e++]);
        dkey[49] = (short) (-ek[idx_e++] & 65535);
        dkey[50] = (short) (-ek[idx_e++] & 65535);
        dkey[51] = modInverse(ek[idx_e++]);
        for (int i=42; i >= 0;  i -= 6) {
            dkey[i+4] = ek[idx_e++];
            dkey[i+5] = ek[idx_e++];
            dkey[i] = modInverse(ek[idx_e++]);
            if (i > 0) {
                // Middle rounds swap the two additive subkeys to match the word swap in
                // cipherBlock; the group written at index 0 keeps them in order.
                dkey[i+2] = (short) (-ek[idx_e++] & 65535);
                dkey[i+1] = (short) (-ek[idx_e++] & 65535);
            }
            else {
                dkey[1] = (short) (-ek[idx_e++] & 65535);
                dkey[2] = (short) (-ek[idx_e++] & 65535);
            }
            dkey[i+3] = modInverse(ek[idx_e++]);

        }
    }
    static void cipherBlock(byte[] block, short[] key) {
        short x1 = readShort(block, 0);
        short x2 = readShort(block, 2);
        short x3 = readShort(block, 4);
        short x4 = readShort(block, 6);
        int idx_e = 0;
        for (int round = 8; round > 0; round--) {
            short mulResult = mulMod(x1, key[idx_e++]);
            short addResult = (short) ((x2 + key[idx_e++]) & 65535);
            short addResult2 = (short) ((x3 + key[idx_e++]) & 65535);
            short mulResult2 = mulMod(x4, key[idx_e++]);
            short xorResult = (short) (mulResult ^ addResult2);
            short xorResult2 = (short) (addResult ^ mulResult2);
            short mulResult3 = mulMod(xorResult, key[idx_e++]);
            short addResult3 = (short) ((xorResult2 + mulResult3) & 65535);
            short mulResult4 = mulMod(addResult3, key[idx_e++]);
            short addResult4 = (short) (mulResult3 + mulResult4 & 65535);
            x1 = (short) (mulResult ^ mulResult4);
            x4 = (short) (mulResult2 ^ addResult4);
            short xorResult3 = (short) (addResult4 ^ addResult);
            short xorResult4 = (short) (addResult2 ^ mulResult4);
            // x2 and x3 leave each round swapped, and the output transform below swaps them back
            // by reading x3 before x2.
            x2 = xorResult4;
            x3 = xorResult3;
        }
        short mulResult = mulMod(x1, key[idx_e++]);
        short addResult = (short) ((x3 + key[idx_e++]) & 65535);
        short addResult2 = (short) ((x2 + key[idx_e++]) & 65535);
        short mulResult2 = mulMod(x4, key[idx_e]);
        writeShort(mulResult, block, 0);
        writeShort(addResult, block, 2);
        writeShort(addResult2, block, 4);
        writeShort(mulResult2, block, 6);
    }
    private static short mulMod(short x, short y) {
        // Subtracting one maps word 0, which stands for 65536, to 65535, so product equals
        // (x2+1)(y2+1), the product of the two values.
        short x2 = (short)((x & 0xFFFF) - 1 & 0xFFFF);
        short y2 = (short)((y & 0xFFFF) - 1 & 0xFFFF);
        int product = (x2 & 0xFFFF) * (y2 & 0xFFFF) + (x2 & 0xFFFF) + (y2 & 0xFFFF) + 1;
        short low = (short)(product & 65535);
        short high = (short)(product >>> 16 & 65535);

        // low minus high gives the product mod 65537, plus 1 when that is negative. For 0 times 2,
        // product is 131072, low is 0 and high is 2, giving 65535. low equals high only when 65536
        // squared wraps the int to 0, and then the result is 1.
        return (short)((low & 65535) - (high & 65535) + ((low & 65535) <= (high & 65535) ? 1 : 0) & 0xFFFF);
    }
    private static short modInverse(short x) {
        int m = 65536 + 1;
        int y = x & 65535;
        int t0 = 0, t1 = 1;
        if (y <= 1)
            return x;
        while (true) {
            int r = m % y;
            int q = m / y;
            // Extended Euclid: t1 tracks the coefficient of x, so it holds the inverse once a
            // division is exact. x = 3 yields 21846, since 3 times 21846 is 65538.
            if (r == 0) {
                if (t1 < 0)
                    t1 += 65536 + 1;
                return (short)(t1 & 65535);
            }
            m = y;
            y = r;
            int prev = t1;
            t1 = t0 - q * t1;
            t0 = prev;
        }
    }

}
