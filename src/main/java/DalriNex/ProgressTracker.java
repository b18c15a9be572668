package DalriNex;

/**
 * Tracks overall progress.
 */
class ProgressTracker
{
    private int percent;
    long total;

    public ProgressTracker()
    {
        total = 0L;
        percent = -1;
    }

    public void setTotal(long value)
    {
        total = value;
    }

    public void reset()
    {
        total = 0L;
        percent = -1;
    }

    int computePercent(long val)
    {
        // Keeps the last result (-1 initially) unless both numbers are positive; total 200 with
        // val 50 gives 25.
        if(total > 0L && val > 0L)
            percent = (int)((100L * val) / total);
        return percent;
    }

}
