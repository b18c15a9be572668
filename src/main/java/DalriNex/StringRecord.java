/*
 * Holds six strings, all starting empty, with static helpers that copy and compare records and
 * treat null as an empty record. clone(Object) copies field by field into a fresh record, and
 * equals compares all six fields with String.equals.
 */
package DalriNex;

public class StringRecord implements Cloneable {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";
    private String fifth = "";
    private String sixth = "";

    public StringRecord() {
        this.reset();
    }

    public void reset() {
        this.third = "";
        this.first = "";
        this.second = "";
        this.fourth = "";
        this.fifth = "";
        this.sixth = "";
    }

    public void setFirst(String sourceName) {
        this.first = sourceName;
    }

    public void setSecond(String sourceSystem) {
        this.second = sourceSystem;
    }

    public void setThird(String messageType) {
        this.third =messageType;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    public String getThird() {
        return this.third;
    }

    public String getFourth() {
        return this.fourth;
    }

    public String getFifth() {
        return this.fifth;
    }

    public String getSixth() {
        return this.sixth;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the six references, so both records share the same String objects.
        return super.clone();
    }

    public static StringRecord clone(Object original) {
        // An object that is not a StringRecord yields an empty record rather than an error.
        if(original == null) {
            return null;
        } else {
            StringRecord copy = new StringRecord();
            if(original instanceof StringRecord) {
                StringRecord srcKey = (StringRecord)original;
                copy.first = srcKey.first;
                copy.second = srcKey.second;
                copy.third =srcKey.third;
                copy.fourth = srcKey.fourth;
                copy.fifth = srcKey.fifth;
                copy.sixth = srcKey.sixth;
            }

            return copy;
        }
    }

    public static boolean equals(Object sa, Object sb) {
        // Null on either side compares as all-empty, so equals(null, new StringRecord()) is true.
        // Any other type fails the cast with ClassCastException, and each field of a must be
        // non-null.
        StringRecord a = sa == null?new StringRecord():(StringRecord)sa;
        StringRecord b = sb == null?new StringRecord():(StringRecord)sb;
        return a.first.equals(b.first) && a.second.equals(b.second) && a.third.equals(b.third) && a.fourth.equals(b.fourth) && a.fifth.equals(b.fifth) && a.sixth.equals(b.sixth);
    }
}
