// Plain stand-in of the com.avcodec AAC decoder (native, not on Maven Central): no real codec; each
// frame gives the silence an AAC frame decodes to (1024 16-bit samples per channel).
package com.avcodec;

import java.util.Arrays;

public class AacDecoder {

	private int samplerate = 0;
	private int channels = 0;

	/** @return 1 (ready) */
	public int Init() {
		return 1;
	}

	/** @return the PCM byte count written to out */
	public int Decode(byte[] in, int length, byte[] out, int samplerate, int channels) {
		this.samplerate = samplerate;
		this.channels = channels;
		int n = Math.min(1024 * 2 * channels, out.length);
		Arrays.fill(out, 0, n, (byte) 0);
		return n;
	}

	public int GetSamplerates() {
		return samplerate;
	}

	public int GetChannels() {
		return channels;
	}
}
