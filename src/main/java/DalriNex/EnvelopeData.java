/*
 * Plain mutable holder of an envelope's fields, with no behaviour of its own.
 */
package DalriNex;

import java.security.cert.Certificate;

class EnvelopeData {

    public Certificate certificate;

    public short flags;

    public byte version;

    public byte[] payload;

    public byte type;

    public byte[] checksum;
}
