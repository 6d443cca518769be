/*
 * Declares the contract for an output that writes named parameters. It exposes a readiness check
 * and a name. Most writers take a parameter name, flags, text and context, and usually content,
 * with variants adding extra arguments such as a timestamp, size, byte data and mask, a name
 * array, or an attribute, label, value or delimiter string.
 */
package DalroTro;

interface ParamWriter {
	boolean isReady();

	String getName();

	void writeIntString(int value, String name);

	void writeFieldA(String paramName, int flags, String text, String ctx, String content);

	void writeFieldB(String paramName, int flags, String text, String ctx, String content, long timestamp, int size, byte[] data, boolean[] mask);

	void writeFieldC(String paramName, int flags, String text, String ctx, String content, String[] names);

	void writeFieldD(String paramName, int flags, String text, String ctx, String content);

	/**
	 * Writes a DataValue under the given prefix rather than as a flagged field.
	 */
	void writeObject(String prefix, DataValue value);

	void writeFieldE(String paramName, int flags, String text, String ctx, String content, String attrs);

	void writeFieldF(String paramName, int flags, String text, String ctx, String content, String label);

	void writeFieldG(String paramName, int flags, String text, String ctx, String content, String value);

	void writeFieldH(String paramName, int flags, String text, String ctx, String content);

	void writeFieldI(String paramName, int flags, String text, String ctx, String content);

	/**
	 * These two variants take no content argument.
	 */
	void writeFieldJ(String paramName, int flags, String text, String ctx);

	void writeFieldK(String paramName, int flags, String text, String ctx);

	void writeFieldL(String paramName, int flags, String text, String ctx, String content);

	void writeFieldM(String paramName, int flags, String text, String ctx, String content, String delimiter);

	void writeFieldN(String paramName, int flags, String text, String ctx, String content);
}
