/*
 * Consumer loop on the shared PacketQueue. It appends each packet's bytes to the frame buffer and
 * decodes the collected bytes as an image when a type 1 packet arrives. The image is converted to
 * RGB_565 and its pixels go to the listener. When the queue is empty it waits up to 20 ms on lock,
 * and wake cuts that wait short.
 */
package szy.dataserver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * 视频接收线程：把一帧的数据包拼起来（类型1为帧的最后一包），解成RGB_565位图交给回调
 */
final class ReceiveThread extends Thread
{
	private final DataListener listener;
	private final PacketQueue packetQueue;
	private final Object lock = new Object();
	private volatile boolean running = true;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

	ReceiveThread(DataListener listener, PacketQueue packetQueue)
	{
		this.listener = listener;
		this.packetQueue = packetQueue;
	}

	public final void stopReceiving()
	{
		running = false;
		// Wakes a thread parked in the 20 ms wait, so it sees running false without sitting out
		// the timeout.
		wake();
	}

	public final void wake()
	{
		synchronized (lock)
		{
			lock.notifyAll();
		}
	}

	@Override
	public final void run()
	{
		while (running)
		{
			Packet packet = packetQueue.poll();
			if (packet == null)
			{
				try
				{
					synchronized (lock)
					{
						lock.wait(20);
					}
				}
				catch (InterruptedException excp)
				{
					// An interrupt ends the thread the same way stopReceiving does.
					break;
				}
				continue;
			}

			frame.write(packet.getData(), 0, packet.getLength());
			if (packet.getType() == 1)// 帧结束
			{
				decodeFrame(frame.toByteArray());
				// Reset after every finished frame, even one that fails to decode, so the next
				// frame starts from an empty buffer.
				frame.reset();
			}
		}
	}

	private void decodeFrame(byte[] data)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// Bytes that BitmapFactory cannot decode are dropped, and no callback is made.
		if (bitmap == null || listener == null)
		{
			return;
		}
		Bitmap rgb = bitmap.copy(Bitmap.Config.RGB_565, false);
		// RGB_565 uses 2 bytes per pixel; for example 640x480 needs 614400 bytes, which
		// copyPixelsToBuffer must have room for.
		ByteBuffer buffer = ByteBuffer.allocate(rgb.getWidth() * rgb.getHeight() * 2);
		rgb.copyPixelsToBuffer(buffer);
		listener.onVideoData(buffer.array(), buffer.capacity(), rgb.getWidth(), rgb.getHeight());
	}
}
