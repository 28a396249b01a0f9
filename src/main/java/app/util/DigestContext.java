/*
 * Holds MD5 working state: a 64-byte block buffer, a two-int counter and four state words. The
 * copy constructor clones another context element by element.
 */
package app.util;

class DigestContext {
	byte buffer[];
	int[] count;
	int[] state;

	public DigestContext() {
		buffer = new byte[64];
		count = new int[2];
		state = new int[4];
		// MD5 initial state values
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		count[0] = count[1] = 0;
	}

	public DigestContext(DigestContext p_digestContext) {
		// this() allocates fresh arrays, so the copy never shares arrays with the source.
		this();
		for (int i = 0; i < buffer.length; i++)
			buffer[i] = p_digestContext.buffer[i];
		for (int i = 0; i < state.length; i++)
			state[i] = p_digestContext.state[i];
		for (int i = 0; i < count.length; i++)
			count[i] = p_digestContext.count[i];
	}
}
