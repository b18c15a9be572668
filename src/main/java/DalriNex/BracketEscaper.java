/*
 * Rewrites square brackets in a string. A doubled bracket collapses to one bracket at the
 * outermost nesting level and stays doubled inside it, while a lone bracket is escaped with a
 * backslash.
 */
package DalriNex;

class BracketEscaper
{
   /**
    * Walks the string as overlapping pairs (char at i-1, char at i) and consumes both on a doubled
    * bracket. Example "a[[b]]c": a, then [[ gives [, then b, then ]] gives ], and the unpaired
    * last c is added after the loop, giving "a[b]c". Input must be non-null; "" returns "".
    */
   static String escapeBrackets(String string)
   {
      int start = 0;
      int i = 1;
      int size = 0;
      String result = "";
      while (i < string.length())
      {
         char c = string.charAt(i - 1);
         char nextChar = string.charAt(i);
         if (c == '[')
         {
            if (nextChar == '[')
            {
               result += '[';
               i++;
               // size counts the open doubled pairs; because of the post-increment the outermost
               // [[ emits one bracket and nested ones emit two.
               if ((size++) != 0)
               {
                  result += '[';
               }
            }
            else
            {
               result += '\\';
               result += '[';
            }
         }
         else if (c == ']')
         {
            if (nextChar == ']')
            {
               result += ']';
               i++;
               size--;
               if (size != 0)
               {
                  result += ']';
               }
            }
            else
            {
               result += '\\';
               result += ']';
            }
         }
         else
         {
            result += c;
         }

         i++;
      }

      // i equals the length only when the last character was not consumed by a pair, so it is
      // appended here and escaped if it is a bracket; a one-character "[" becomes "\[".
      if (i == string.length())
      {
         result += (string.endsWith("[") || string.endsWith("]") ? "\\" : "") + string.charAt(string.length() - 1);
      }

      return result;
   }
}
