package DalroTro;

/**
 * BasePair wrapper.
 */
public class PairWrapper extends BasePair {
    // constructor for key and value
    public PairWrapper(Object key, Object value) {
        super(key, value);
        // Fixes kind 1 for every pair built here.
        setKind(1);
    }
}
