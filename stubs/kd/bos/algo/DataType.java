// Stand-in for the host platform's kd.bos.algo.DataType.
package kd.bos.algo;

/** A column type; getName() is String, Integer, Long, BigDecimal, Boolean, Date or Timestamp. */
public final class DataType {
    public static final DataType StringType = new DataType("String");
    public static final DataType IntegerType = new DataType("Integer");
    public static final DataType LongType = new DataType("Long");
    public static final DataType BigDecimalType = new DataType("BigDecimal");
    public static final DataType BooleanType = new DataType("Boolean");
    public static final DataType DateType = new DataType("Date");
    public static final DataType TimestampType = new DataType("Timestamp");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The type of that name. */
    public static DataType of(String name) {
        for (DataType t : new DataType[]{StringType, IntegerType, LongType, BigDecimalType, BooleanType, DateType, TimestampType}) {
            if (t.name.equals(name)) {
                return t;
            }
        }
        return StringType;
    }

    @Override
    public String toString() {
        return name;
    }
}
