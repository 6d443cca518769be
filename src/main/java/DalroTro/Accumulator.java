/*
 * Contract for values gathered row by row, merged with other accumulators and counted.
 */
package DalroTro;

public interface Accumulator {
    Object getValue();

    void addValue(Object value);

    void removeValue(Object value);

    boolean isEmpty();

    int merge(Accumulator other, TypeConfiguration types);

    int getCount();

    int getSize();
}
