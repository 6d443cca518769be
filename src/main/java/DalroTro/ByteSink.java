package DalroTro;

/**
 * Represents a sink for byte output.
 */
interface ByteSink {
	/**
	 * Writes a range of the given array into the sink.
	 */
	void write(byte[] data, int start, int end);

	/**
	 * Get the total length of written data.
	 */
	long getLength();
}
