package DalroTro;

/**
 * A common empty byte array.
 */
class EmptyBytes {

	/** An empty byte array */
	public static final byte[] EMPTY = new byte[0];
}
