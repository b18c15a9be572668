/*
 * Converts an LDAP string filter, held as bytes, into its BER encoding. parse runs parseFilterList
 * once. For an '&', '|' or '!' list, parseOptionalSubFilter moves this parser past each
 * parenthesized sub-filter and returns a fresh parser starting at its '('. That parser's result is
 * appended, while a plain item goes to parseItem. Running off the array on malformed input becomes
 * ExtensionException 335.
 */
package DalriNex;

import java.io.ByteArrayOutputStream;

class LdapFilterParser
{
  private byte[] data;
  private int pos;
  private BerEncoder filter = null;

  LdapFilterParser(byte[] data, int pos) {
    this.data = data;
    this.pos = pos;
  }

  private LdapFilterParser parseOptionalSubFilter() throws ExtensionException {
    // Skips spaces and '\t' through '\r'; any byte but '(' then ends the list, as at the enclosing
    // ')'.
    while (((char)data[pos] == ' ') || (((char)data[pos] >= '\t') && ((char)data[pos] <= '\r')))
    {
      pos += 1;
    }

    int depth = 0;
    int start = pos;
    if (data[pos] != 40)
    {
      return null;
    }

    // Counts parentheses until depth is back to zero, skipping the byte after each backslash so
    // escaped parens are not counted.
    while (pos < data.length)
    {
      switch (data[(pos++)])
      {
      case 40:
        depth++;
        break;
      case 41:
        depth--;
        break;
      case 92:
        pos += 1;
      }

      if (depth == 0)
      {
        return new LdapFilterParser(data, start);
      }
    }
    throw new ExtensionException(335, "Error in filter.");
  }

  // Encodes an extensible match item ("type:dn:rule:=value").
  private void buildExtensibleMatch(BerEncoder encoder, String s, String s1)
  {
    // With ":dn" present, the type is what precedes it and the rule what follows ":dn:", and
    // dnAttributes is true; otherwise the first ':' splits type and rule. "cn:dn:caseExactMatch"
    // gives cn, caseExactMatch, true.
    int i = s.indexOf(":dn");
    String s2 = "";
    String s3 = "";
    boolean flag = i >= 0;

    if (flag) {
      s3 = s.substring(0, i);
      s2 = s.substring(Math.min(i + 4, s.length()));
    } else {
      int j = s.indexOf(":");
      if (j > -1) {
        s3 = s.substring(0, j);
        s2 = s.substring(j + 1);
      } else {
        s3 = s;
      }
    }
    // An empty rule or type is left out.
    if (s2.length() > 0) {
      encoder.writeTagged(Encoding.toBytes(s2), 129);
    }
    if (s3.length() > 0) {
      encoder.writeTagged(Encoding.toBytes(s3), 130);
    }
    encoder.writeTagged(Encoding.toBytes(s1), 131);
    encoder.writeBoolean(flag, 132);
    encoder.wrap(169);
  }

  private BerEncoder parseItem()
    throws ExtensionException
  {
    int start = pos;
    int tag = 0;
    BerEncoder berEncoder = new BerEncoder();
    BerEncoder substrings = null;
    try
    {
      // Finds the first '=' and takes the byte before it as the operator: ':' extensible, '<'
      // less-or-equal, '>' greater-or-equal, '~' approximate, anything else plain equality with
      // tag 0 so far.
      while (data[pos] != 61)
        pos += 1;
      switch (data[(pos - 1)])
      {
      case 58:
        String s = Encoding.decode(data, start, pos - 1 - start);
        String s1 = Encoding.decode(data, pos + 1, data.length - (pos + 1));
        if (s1.indexOf(")") > 0) {
          s1 = s1.substring(0, s1.indexOf(")"));
        }

        buildExtensibleMatch(berEncoder, s, s1);
        BerEncoder wrapper = new BerEncoder();
        wrapper.append(berEncoder);
        return wrapper;
      case 60:
        tag = 166;
        break;
      case 62:
        tag = 165;
        break;
      case 126:
        tag = 168;
        break;
      default:
        break;
      }
      int end = tag == 0 ? pos : pos - 1;
      byte[] attribute = new byte[end - start];
      System.arraycopy(data, start, attribute, 0, end - start);
      berEncoder.writeOctetString(attribute);
      pos += 1;

      ByteArrayOutputStream value = new ByteArrayOutputStream();
      while (true)
      {
        byte current = data[(pos++)];
        // A first '*' marks presence (135); after value text, that text becomes the initial piece
        // (128) and later non-empty pieces become any pieces (129). A '*' after '<', '>' or '~' is
        // an error.
        if (current == 42)
        {
          switch (tag) {
          case 0:
            tag = 135;
            break;
          case 135:
            tag = 164;
            break;
          case 163:
            tag = 164;
            substrings = new BerEncoder();
            substrings.writeTagged(value.toByteArray(), 128);
            break;
          case 164:
          {
            byte[] bytes = value.toByteArray();
            if (bytes.length > 0) {
              substrings.writeTagged(bytes, 129);
            }
            break;
          }
          default:
            throw new ExtensionException(335, "Error in filter.");
          }

          value = new ByteArrayOutputStream();
        }
        else {
          // At ')' presence encodes only the attribute, comparisons add the value, and substrings
          // add a non-empty final piece (130). "(cn=ab*c*)" gives initial ab, any c, no final.
          if (current == 41) {
            switch (tag) {
            case 135:
              BerEncoder presence = new BerEncoder();
              presence.writeTagged(attribute, tag);
              return presence;
            case 163:
            case 165:
            case 166:
            case 168:
              berEncoder.writeOctetString(value.toByteArray());
              break;
            case 164:
            {
              byte[] bytes = value.toByteArray();
              if (bytes.length > 0) {
                substrings.writeTagged(bytes, 130);
              }
              substrings.wrapSequence();
              berEncoder.append(substrings);
              break;
            }
            default:
              break;
            }

            berEncoder.wrap(tag);
            return berEncoder;
          }

          // A value byte means equality (163); after a leading '*' it starts substrings with no
          // initial piece.
          switch (tag) {
          case 0:
            tag = 163;
            break;
          case 135:
            tag = 164;
            substrings = new BerEncoder();
            break;
          default:
            break;
          }
          // A backslash and a hex digit read two hex characters as one byte, so \28 yields 0x28;
          // otherwise the next byte is taken literally.
          if (current == 92) {
            if (((data[pos] >= 48) && (data[pos] <= 57)) || ((data[pos] >= 65) && (data[pos] <= 70)) || ((data[pos] >= 97) && (data[pos] <= 102)))
            {
              current = HexCodec.parseHexByte(data, pos);
              pos += 2;
            } else {
              current = data[(pos++)];
            }
          }
          value.write(current);
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      String s2 = "Error in filter: " + ExtensionException.describe(e);
      throw new ExtensionException(335, s2);
    }
  }

  private void parseFilterList()
    throws ExtensionException
  {
    try
    {
      // The byte must be '('; the next picks AND (160), NOT (162) or OR (161), any other a single
      // item.
      if (data[(pos++)] != 40) {
        throw new ExtensionException(335, "Error in filter.");
      }
      filter = new BerEncoder();
      int i;
      switch (data[pos])
      {
      case 38:
        i = 160;
        break;
      case 33:
        i = 162;
        break;
      case 124:
        i = 161;
        break;
      default:
        filter.append(parseItem());
        return;
      }
      pos += 1;
      LdapFilterParser subFilter;
      while ((subFilter = parseOptionalSubFilter()) != null) {
        filter.append(subFilter.parse());
      }
      filter.wrap(i); return;
    } catch (ArrayIndexOutOfBoundsException e) {
      String s = "Error in filter: " + ExtensionException.describe(e);
      throw new ExtensionException(335, s);
    }
  }

  BerEncoder parse()
    throws ExtensionException
  {
    // Parses on the first call only; later calls return the same encoder.
    if (filter == null) parseFilterList();
    return filter;
  }
}
