/*
 * Consumes audio packets from a PacketQueue on its own thread, decodes each one by the codec field
 * packed into its header, and passes the PCM result to the listener's onAudioData. AAC and GSM
 * output is delivered after the switch. MP3 data is fed to a decoder and drained inside the MP3
 * case itself, with an MP3DrainThread started alongside it. shutdown clears the running flag,
 * waits a bounded time for the loop to end, then releases whichever decoders were created.
 */
package szy.dataserver;

import com.avcodec.AacDecoder;
import com.avcodec.GSMCodec;
import com.avcodec.MP3Decoder;

/**
 * 解码线程
 */
public final class DecodeThread extends Thread
{
	private DataListener listener = null;// 回调接口对象
	private PacketQueue packetQueue = null;// 音频包队列
	private volatile boolean running = false;// 工作标识

	private int sampleRate;// 采样率
	private int channels;// 声道
	private int bitsPerSample;// 采样位数

	private boolean stopped = true;// 线程关闭标识
	private GSMCodec gsmCodec = null;// 音频解码类对象
	private int gsmHandle = -1;// 音频解码句柄

	MP3Decoder mp3Decoder = null;// MP3解码
	private AacDecoder aacDecoder = null; // AAC解码
	boolean mp3Done = true;// mp3解码线程结束标识

	private MP3DrainThread mp3Thread = null;//mp3解码处理线程

	public DecodeThread(DataListener l, PacketQueue q)// 构造函数
	{
		listener = l;
		packetQueue = q;
	}

	/**
	 * Waits through at most seven 50 ms sleeps for run to set stopped, then interrupts this
	 * thread. The GSM and MP3 decoders are released only after that wait.
	 */
	public final void shutdown()// 关闭
	{
		running = false;

		int nWaitCount = 0;
		while (!stopped)// 等待处理线程结束，约350毫秒
		{
			try
			{
				Thread.sleep(50);

				nWaitCount++;

				if (nWaitCount > 6)// 超时，中断线程
				{
					this.interrupt();

					break;
				}
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
			}
		}
		stopped = true;

		if (gsmCodec != null && gsmHandle >= 0)// 回收音频解码器
		{
			gsmCodec.Release(gsmHandle);

			gsmCodec = null;
			gsmHandle = -1;
		}

		if (mp3Decoder != null)// 回收MP3解码数据
		{
			mp3Decoder.Release();

			nWaitCount = 0;
			try
			{
				while (!mp3Done)// 等待mp3解码线程结束，约700毫秒
				{
					Thread.sleep(100);

					nWaitCount++;

					if (nWaitCount > 6)// 超时，中断mp3解码线程
					{
						mp3Thread.interrupt();

						break;
					}
				}
			}
			catch (Exception excp)
			{
				excp.printStackTrace();
			}
			mp3Thread = null;
			mp3Decoder = null;
		}
	}

	@Override
	public final void run()
	{
		stopped = false;

		try
		{
			running = true;
			Packet packet = null;// 音频包对象

			byte[] decodeData = new byte[20 * 1024];// 解码数据缓冲区
			byte[] pcmData = null;// 转换后的PCM数据

			while (running)// 程序运行
			{
				packet = packetQueue.poll();// 获取头部数据包

				if (packet != null)// 包有效
				{
					int nLength = 0;
					// Header layout: bits from 28 up give the codec, bits 24 to 27 the channel
					// count, bits 16 to 23 the bits per sample and the low 16 bits the sample
					// rate. For example, 0x41101F40 gives codec 4, 1 channel, 16 bits and 8000.
					int codecType = (int) (packet.getHeader() >> 28);// 获取音频类型
					sampleRate = (int) (packet.getHeader() & 0xffff);// 获取音频采样率
					bitsPerSample = (int) ((packet.getHeader() >> 16) & 0xff);// 获取音频采样位数
					channels = (int) ((packet.getHeader() >> 24) & 0x0f);// 获取音频声道

					switch (codecType)// 根据类型解码
					{
						case 0:// 不解码
						{
							break;
						}
						case 1:// AAC解码
						{
							boolean success = true;
							// The decoder is created lazily on the first AAC packet. When Init
							// returns 0 or less, the break leaves nLength at 0, so this packet
							// produces no callback.
							if (aacDecoder == null)
							{
								aacDecoder = new AacDecoder();
								int ret = aacDecoder.Init();
								if (ret <= 0)
								{
									aacDecoder = null;// 下一包重新初始化
									success = false;
									break;
								}
							}
							
							if (success)
							{
								nLength = aacDecoder.Decode(packet.getData(), packet.getLength(), decodeData, sampleRate, channels);
								if (nLength > 0)
								{
									pcmData = new byte[nLength];
									System.arraycopy(decodeData, 0, pcmData, 0, nLength);
								}
							}
							
							break;
						}

						case 3:// MP3解码
						{
							if (mp3Decoder == null)// 创建解码数据缓存
							{
								mp3Decoder = new MP3Decoder();

								pcmData = new byte[1152];

								mp3Decoder.Init();

								if (mp3Thread == null)// 启动处理线程
								{
									mp3Thread = new MP3DrainThread(this);// 创建线程
									mp3Thread.start();// 开始线程
								}
							}

							mp3Decoder.AddMP3Data(packet.getData(), packet.getLength());// 写入数据
							// GetPcmData is called until it returns 0 or less, so every frame
							// buffered by this packet is delivered here as its own copy. nLength
							// stays 0, so the shared callback below is not reached for MP3.
							while (true)// 循环读取解码后的数据
							{
								int nCount = mp3Decoder.GetPcmData(pcmData);
								if (nCount > 0)
								{
									byte[] outData = new byte[nCount];
									System.arraycopy(pcmData, 0, outData, 0, nCount);
									if (listener != null)// 回调
									{
										listener.onAudioData(outData, outData.length, sampleRate, bitsPerSample, channels);
									}
								}
								else
								{
									break;
								}
							}
							
							break;
						}

						case 4:// GSM音频解码
						{
							if (gsmHandle < 0)// 创建解码器
							{
								gsmCodec = new GSMCodec();
								gsmHandle = gsmCodec.Init();
							}

							// Allows 320 output bytes per 33-byte input frame, and a partial frame
							// is rounded down; for example, a 66-byte packet gets 640 bytes.
							int nBufferSize = packet.getLength() / 33 * 320;// 按本包长度分配

							pcmData = new byte[nBufferSize];

							if (gsmHandle >= 0)// 执行解码
							{
								nLength = gsmCodec.DecodeAudioData(packet.getData(), packet.getLength(), pcmData, gsmHandle);
							}
							break;
						}
						default:
						{
							break;
						}
					}

					if (nLength > 0)// 解码成功
					{
						// The decoder's own format replaces the sample rate and channels that were
						// read from the packet header.
						if (codecType == 1 && aacDecoder != null)// AAC解码后以解码器给出的采样率和声道为准
						{
							sampleRate = aacDecoder.GetSamplerates();
							channels = aacDecoder.GetChannels();
						}
						if (pcmData != null)
						{
							if (listener != null)// 回调
							{
								listener.onAudioData(pcmData, nLength, sampleRate, bitsPerSample, channels);
							}
						}
					}
				}
				else
				{
					// An empty queue is polled again after 20 ms rather than blocking.
					try
					{
						Thread.sleep(20);// 休眠
					}
					catch (Exception excps)
					{
					}
				}
			}
		}
		catch (Exception excp)
		{
			excp.printStackTrace();
		}

		stopped = true;

		super.run();
	}
}
