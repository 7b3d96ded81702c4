/*
 * Wraps a MinaClient and turns the byte messages it delivers into either command acknowledgements
 * or media Packets. A type-2 reply sets status, and for one code also serverValue, then releases
 * ackSignal, which sendAndWait waits on for up to 3 seconds. Frames are parsed into Packets and
 * placed on the data queue, or on the media queue through deliverFrame. Each handled frame leaves
 * exactly one permit on dataSignal, which waitForData takes within 1 second. lastFlag and
 * pendingFlag carry a flag state from one frame to the next.
 */
package szy.dataserver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import com.Mina2.MessageHandler;
import com.Mina2.MinaClient;

import szy.command.ServerCommand;

/**
 * 数据服务器连接
 */
public final class ServerConnection implements MessageHandler
{
	private MinaClient transport = null;
	/**
	 * Set to 1, 0, -1 or -2 for reply codes 1, 4, 5 and 10; SessionThread reads it through
	 * getStatus after login.
	 */
	private int status = 0;//传过来的值
	/**
	 * Extra int read from a code-5 reply, four bytes after the code.
	 */
	private int serverValue = 0;//传过来的值
	private PacketQueue dataQueue = null;// 数据队列
	private PacketQueue mediaQueue = null;// 多媒体数据队列

	private boolean lastFlag = false;// 上一包标志
	private boolean pendingFlag = false;// 待处理标记

	/**
	 * Both start empty. ackSignal gains one permit per recognised reply, while dataSignal is
	 * drained before each release so it never holds more than one.
	 */
	private Semaphore ackSignal = new Semaphore(0);
	private Semaphore dataSignal = new Semaphore(0);

	public ServerConnection(PacketQueue packetQueue, PacketQueue audioPacketQueue)
	{
		transport = new MinaClient((byte) 0);
		transport.setTimeout(60);
		transport.setHandler(this);

		dataQueue = packetQueue;// 接收数据队列
		mediaQueue = audioPacketQueue;// 多媒体数据队列
	}

	/**
	 * Builds a media Packet from a frame whose header starts at indexPos. With a 20-byte header,
	 * the payload size is read at offset 12. With a 12-byte header, the size follows from the
	 * codec in the word at offset 8: 180 bytes for codec 0, 330 for codec 4, none otherwise. The
	 * bEx form reads no header word, so its codec is 0 and it takes 180 bytes.
	 */
	private void deliverFrame(byte[] data, int indexPos, boolean bEx, int headerLength)
	{
		int length = 0;
		byte[] frameData = null;

		if (indexPos < 0 || indexPos + headerLength > data.length)// 数据头不完整
		{
			return;
		}

		long header = 0L;
		if (!bEx)
		{
			header = ServerCommand.readUnsignedLong(data, indexPos + 8, 4, true);
		}

		if (headerLength == 20)
		{
			length = (int) ServerCommand.readUnsignedLong(data, indexPos + 12, 4, true);
			// Negative lengths or lengths of 10240 and more leave frameData null, and the frame is
			// dropped.
			if (length >= 0 && length < 10 * 1024)
			{
				frameData = new byte[length];
			}
		}
		else
		{
			int codecType = (int) (header >> 28);// 获取数据类型
			switch (codecType)
			{
				case 0:
				{
					frameData = new byte[180];
					break;
				}
				case 4:// GSM格式
				{
					frameData = new byte[330];
					break;
				}
				default:
				{
					break;
				}
			}
		}

		// The payload must fit in what follows the header. For example, a 200-byte message with
		// the header at 10 and a 12-byte header leaves 178 bytes, so a 180-byte codec-0 frame is
		// dropped.
		if (frameData != null && frameData.length > data.length - indexPos - headerLength)// 数据长度不足
		{
			frameData = null;
		}

		if (frameData != null)
		{
			if (bEx)
			{
				System.arraycopy(data, indexPos + headerLength, frameData, 0, frameData.length);
			}
			else
			{
				System.arraycopy(data, indexPos + headerLength, frameData, 0, frameData.length);
			}

			Packet packet = new Packet();

			long timeStamp = ServerCommand.readUnsignedLong(data, indexPos + 4, 4, true);
			if (!bEx && headerLength == 20)
			{
				int off = indexPos + 16;
				try
				{
					ServerCommand.readUnsignedLong(data, off, 4, true);
				}
				catch (Exception e)
				{
				}
			}

			if (!lastFlag && pendingFlag)
			{
				pendingFlag = false;
			}

			packet.setTimeStamp(timeStamp);
			packet.setData(frameData);
			packet.setLength(frameData.length);
			packet.setType(1);
			packet.setHeader(header);
			mediaQueue.addPacket(packet);
		}
	}
	
	@Override
	public final void onSessionClosed()
	{}

    /**
     * 收到的是buffer类型
     * @param message
     */
    @Override
    public final void onMessageReceived(Object message)
    {
        byte[] data = (byte[]) message;
        // The command byte sits 4 bytes after the marker found below, so shorter messages are
        // ignored.
        if (data.length < 5) {
            return;
        }

        int index = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);

        if (index >= 0)
        {
            if (index + 4 >= data.length) {
                return;
            }
            int cmd = data[index + 4];
            if (cmd == 2) {
                try {
                    // The reply code is a little-endian int right after the command byte. Codes
                    // other than 1, 4, 5 and 10 release nothing, so a waiting sendAndWait times
                    // out.
                    cmd = ServerCommand.readLittleEndianInt(data, index + 5);
                    switch (cmd) {
                        case 1:
                            this.status = 1;
                            this.ackSignal.release();
                            return;
                        case 4:
                            this.status = 0;
                            this.ackSignal.release();
                            return;
                        case 5:
                            this.status = -1;
                            this.serverValue = ServerCommand.readLittleEndianInt(data, index + 9);
                            this.ackSignal.release();
                            return;
                        case 10:
                            this.status = -2;
                            this.ackSignal.release();
                            return;
                    }
                } catch (Exception excp) {
                    excp.printStackTrace();
                }
            } else {
                cmd = data[(index + 4)];
                // Command 14 carries a media frame in one of two forms: a 12-byte header with a
                // codec word, or an 8-byte header without one. Both forms set lastFlag.
                if (cmd == 14) {
                    int pos = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);
                    // 检测数据头下标
                    if (pos >= 0) {
                        this.lastFlag = true;

                        deliverFrame(data, pos, false, 12);

                        // Draining first keeps a single permit, so waitForData learns only that
                        // data arrived since its last call, not how many frames did.
                        this.dataSignal.drainPermits();
                        this.dataSignal.release();
                        return;
                    }

                    pos = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);
                    // 检测数据头下标
                    if (pos >= 0) {
                        this.lastFlag = true;

                        deliverFrame(data, pos, true, 8);

                        this.dataSignal.drainPermits();
                        this.dataSignal.release();
                        return;
                    }
                }
            }
        }
        else
        {
            index = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);

            // 检测数据头下标
            if (index >= 0)
            {
                // A missing tail marker gives -1 and a negative length, which fails the check
                // below.
                int tail = ServerCommand.indexOfBytes("", data);
                int packetLength = tail - index;

                if (packetLength > 31)// 检测数据包长度是否正常
                {
                    int codecType = 0;
                    int sampleCount = 0;
                    int flag1 = 0;
                    int flag2 = 0;
                    int tag = 0;
                    long timeStamp = 0;
                    long header = 0;
                    int sequenceNumber = 0;
                    int sendTime = 0;

                    timeStamp = ServerCommand.readUnsignedLong(data, index + 4, 4, true);// 获取时间戳
                    sequenceNumber = (int) ServerCommand.readUnsignedLong(data, index + 12, 2, true);
                    sendTime = (int) ServerCommand.readUnsignedLong(data, index + 14, 2, true);

                    // The payload lies between a 28-byte header and the 3 bytes before the tail.
                    // For example, a head at 0 and a tail at 100 leave 69 bytes, copied from
                    // offset 28.
                    int length = tail - index - 28 - 3;// 未解码数据的长度
                    byte flagByte = data[(data.length - 2)];// 倒数第二字节，备用采样点数
                    byte blockFlag = data[(tail - 1)];

                    header = ServerCommand.readUnsignedLong(data, index + 24, 4, true);// 获取信息头
                    // The field is 5 bits wide, so 0 to 31; both 0 and 31 fall through to the
                    // fallback below.
                    sampleCount = (int) (header >> 11 & 0x1F);// 获取采样点数
                    flag1 = (int) (header >> 16 & 0x01);
                    flag2 = (int) (header >> 17 & 0x01);
                    header = ServerCommand.readUnsignedLong(data, index + 20, 4, true);// 获取结构标识
                    header = header >> 31 & 0x01;// 取第31位

                    if ((header == 1) || (blockFlag == 1))
                    {
                        codecType = 1;
                    }

                    // Example: a header field of 0 with a second-to-last byte of 10 gives 10. If
                    // that byte is also outside 1 to 30, 12 is used.
                    if ((sampleCount <= 0) || (sampleCount > 30))// 字节中标记的采样点数无效
                    {
                        if ((flagByte <= 0) || (flagByte > 30))// 备用值也无效
                        {
                            sampleCount = 12;
                        }
                        else
                        {
                            sampleCount = flagByte;
                        }
                    }

                    byte[] frameData = new byte[length];

                    System.arraycopy(data, index + 28, frameData, 0, length);// 复制数据

                    Packet packet = new Packet();

                    packet.setTimeStamp(timeStamp);
                    packet.setData(frameData);
                    packet.setLength(frameData.length);
                    packet.setType(codecType);
                    packet.setSampleCount(sampleCount);
                    packet.setFlagOne(flag1);
                    packet.setFlagTwo(flag2);
                    // The tag is the byte three before the tail, the first byte after the payload.
                    packet.setTag(data[(tail - 3)]);
                    packet.setSequenceNumber(sequenceNumber);
                    packet.setSendTime(sendTime);

                    this.dataQueue.addPacket(packet);
                }

                // Signalled even when the length check failed, so waitForData still sees the
                // traffic.
                this.dataSignal.drainPermits();
                this.dataSignal.release();
                return;
            }

            index = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);
            // 检测数据头下标
            if (index >= 0) {
                if (this.lastFlag) {
                    this.pendingFlag = true;
                }

                this.lastFlag = false;

                deliverFrame(data, index, false, 12);

                this.dataSignal.drainPermits();
                this.dataSignal.release();
                return;
            }
            index = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);

            // 检测数据头下标
            if (index >= 0) {
                if (index + 20 > data.length) {
                    return;
                }
                long header = ServerCommand.readUnsignedLong(data, index + 16, 4, true);// 获取标志字段

                int flag_key = (int) (header & 1L);
                boolean flag = false;
                if (flag_key == 1) {
                    flag = true;
                }

                // pendingFlag is set only when the flag changes from false to true. It stays set
                // until deliverFrame sees a frame with lastFlag false.
                if ((flag != this.lastFlag) && (flag)) {
                    this.pendingFlag = true;
                }

                this.lastFlag = flag;

                deliverFrame(data, index, false, 20);

                this.dataSignal.drainPermits();
                this.dataSignal.release();
                return;
            }

            index = ServerCommand.indexOfBytes(ServerCommand.reverseString(""), data);

            // 检测数据头下标
            if (index >= 0) {
                if (this.lastFlag) {
                    this.pendingFlag = true;
                }

                this.lastFlag = false;

                deliverFrame(data, index, true, 8);

                this.dataSignal.drainPermits();
                this.dataSignal.release();
                return;
            }
        }
    }

	/**
	 * 设置底层连接标志
	 * 
	 * @param bKeep
	 */
	public final void setKeepAlive(boolean bKeep)
	{
		transport.setKeepAlive(bKeep);
	}
	
	/**
	 * 发送一组数据
	 * 
	 * @param bytes
	 */
	public final void send(byte[] bytes)
	{
		transport.write(bytes);
	}

	/**
	 * 向服务器发送指定数据并等待服务器返回，固定等待3秒
	 * 
	 * @param bytes
	 * @param timeout 未使用
	 *            
	 * @return 状态值
	 */
	public final boolean sendAndWait(byte[] bytes, long timeout)
	{
		boolean status = false;

		try
		{
			ackSignal.drainPermits();// 丢弃先前超时请求迟到的应答
			transport.write(bytes);

			// A true result only means some recognised reply arrived in time; the caller reads its
			// meaning from getStatus.
			status = ackSignal.tryAcquire(3, TimeUnit.SECONDS);
		}
		catch (Exception excp)
		{
			excp.printStackTrace();
		}

		return status;
	}

	/**
	 * 等待服务器发过来数据，固定等待1秒
	 * 
	 * @param timeout 未使用
	 *            
	 * @return 状态值
	 */
	public final boolean waitForData(long timeout)
	{
		boolean status = false;

		try
		{
			// Takes the single permit left by the last frame, so repeated calls with no new frames
			// each time out after 1 second.
			status = dataSignal.tryAcquire(1, TimeUnit.SECONDS);
		}
		catch (Exception excp)
		{
			excp.printStackTrace();
		}

		return status;
	}

    /**
     * 连接到数据服务器
     * 
     * @param host IP地址字符串
     *            
     * @param port 端口号
     *            
     */
    public final boolean connect(String host, int port)
    {
        return this.transport.connect(host, port);
    }

    public final boolean isConnected()
    {
        return this.transport.isConnected();
    }

    public final int getStatus()
    {
        return this.status;
    }

    public final int getServerValue()
    {
        return this.serverValue;
    }
}
