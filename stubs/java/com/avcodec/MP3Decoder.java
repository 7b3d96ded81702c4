// Plain stand-in of the com.avcodec MP3 decoder (native, not on Maven Central): no real codec; each
// added frame gives the silence an MP3 frame decodes to (1152 16-bit mono samples), read out in
// pieces through GetPcmData.
package com.avcodec;

import java.util.Arrays;

public class MP3Decoder {

	private int pending = 0;// PCM bytes not yet read
	private boolean open = false;

	public synchronized void Init() {
		pending = 0;
		open = true;
	}

	public synchronized void AddMP3Data(byte[] data, int length) {
		if (open && length > 0) {
			pending += 1152 * 2;
		}
	}

	/** @return the PCM byte count written to buffer (0 when none is left), or -1 when not initialised or released */
	public synchronized int GetPcmData(byte[] buffer) {
		if (!open) {
			return -1;
		}
		int n = Math.min(pending, buffer.length);
		Arrays.fill(buffer, 0, n, (byte) 0);
		pending -= n;
		return n;
	}

	public synchronized void Release() {
		open = false;
		pending = 0;
	}
}
