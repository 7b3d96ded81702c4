// Plain stand-in of the com.avcodec GSM decoder (native, not on Maven Central): no real codec; it
// yields silence of the size a GSM 06.10 decoder gives (each 33-byte frame -> 160 16-bit samples).
package com.avcodec;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GSMCodec {

	private static int nextHandle = 0;
	private final Set<Integer> handles = new HashSet<Integer>();

	/** @return a decoder handle (>= 0) */
	public synchronized int Init() {
		int handle = nextHandle++;
		handles.add(handle);
		return handle;
	}

	/** @return the PCM byte count written to out (320 per 33-byte frame), or -1 for an unknown handle */
	public synchronized int DecodeAudioData(byte[] in, int length, byte[] out, int handle) {
		if (!handles.contains(handle)) {
			return -1;
		}
		int n = Math.min(length / 33 * 320, out.length);
		Arrays.fill(out, 0, n, (byte) 0);
		return n;
	}

	public synchronized void Release(int handle) {
		handles.remove(handle);
	}
}
