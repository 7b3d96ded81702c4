/*
 * Plain holder for one received media frame. ServerConnection fills it through setters and adds it
 * to a PacketQueue, and the threads that drain those queues read it back through the getters.
 */
package szy.dataserver;

/**
 * 包对象
 */
public final class Packet
{
	private long timeStamp = 0;// 时间戳
	private int type;// 数据类型
	/**
	 * ServerConnection always stores a value from 1 to 30 here, using a fallback byte or 12 when
	 * the header field is out of range.
	 */
	private int sampleCount;// 音频采样点数
	private int flagOne;// 标志位一
	private int flagTwo;// 标志位二
	private int tag = 0;// 标记字节
	private int sequenceNumber = 0;// 序列号
	private int sendTime = 0;// 发送时间
	private int length = 0;// 实际数据长度
	private byte[] data = null;// 数据
	/**
	 * For audio frames from deliverFrame, this packs the codec, channel count, bits per sample and
	 * sample rate that DecodeThread unpacks. Frames put on the data queue never set it, so there
	 * it stays 0.
	 */
	private long header;

	public final int getTag()
	{
		return tag;
	}

	public final int getFlagOne()
	{
		return flagOne;
	}

	public final int getFlagTwo()
	{
		return flagTwo;
	}

	public final long getHeader()
	{
		return header;
	}

	public final int getType()
	{
		return type;
	}

	public final int getLength()
	{
		return length;
	}

	public final byte[] getData()
	{
		return data;
	}

	public final int getSampleCount()
	{
		return sampleCount;
	}

	public final void setData(byte[] data)
	{
		this.data = data;
	}

	public final void setSequenceNumber(int sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public final void setHeader(long header)
	{
		this.header = header;
	}

	public final void setSendTime(int sendTime)
	{
		this.sendTime = sendTime;
	}

	public final void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public final void setTag(int tag)
	{
		this.tag = tag;
	}

	public final void setFlagOne(int flagOne)
	{
		this.flagOne = flagOne;
	}

	public final void setFlagTwo(int flagTwo)
	{
		this.flagTwo = flagTwo;
	}

	public final void setType(int type)
	{
		this.type = type;
	}

	public final void setLength(int length)
	{
		this.length = length;
	}

	public final void setSampleCount(int sampleCount)
	{
		this.sampleCount = sampleCount;
	}

	public final long getTimeStamp()
	{
		return timeStamp;
	}

	public final int getSequenceNumber()
	{
		return sequenceNumber;
	}

	public final int getSendTime()
	{
		return sendTime;
	}
}
