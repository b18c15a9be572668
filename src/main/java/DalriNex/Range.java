/*
 * Stores a start and end index given at construction.
 */
package DalriNex;

class Range
{
  private int start = 0;
  private int end = 0;

  Range(int start, int end)
  {
    this.start = start;
    this.end = end;
  }
}
