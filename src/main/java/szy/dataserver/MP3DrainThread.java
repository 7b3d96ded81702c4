/*
 * Watches the decoder held by a DecodeThread, checking it every 100 ms. The constructor clears
 * mp3Done before the thread starts, so the flag cannot keep a true left from an earlier run.
 */
package szy.dataserver;

/**
 * MP3解码器守护线程：解码器使用期间mp3Done为false，解码器释放（GetPcmData返回负数）或线程被中断后置为true
 */
final class MP3DrainThread extends Thread
{
	private final DecodeThread decodeThread;
	/**
	 * Zero-length buffer, so each GetPcmData call is only a probe and copies no data.
	 */
	private final byte[] probe = new byte[0];

	MP3DrainThread(DecodeThread decodeThread)
	{
		this.decodeThread = decodeThread;
		decodeThread.mp3Done = false;
	}

	@Override
	public final void run()
	{
		try
		{
			while (decodeThread.mp3Decoder != null && decodeThread.mp3Decoder.GetPcmData(probe) >= 0)
			{
				Thread.sleep(100);
			}
		}
		catch (InterruptedException excp)
		{
		}

		decodeThread.mp3Done = true;
	}
}
