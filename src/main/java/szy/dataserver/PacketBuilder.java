package szy.dataserver;

/**
 * 发送数据包创建类
 * 
 */

public class PacketBuilder
{
	private static PacketBuilder instance = null;// 单例对象
	private int length = 0;// 缓冲区当前数据长度
	private byte[] buffer;// 缓冲区

	private boolean appendBytes(byte[] data, int length)// 向缓冲区添加一组数据，返回添加是否成功
	{
		boolean addSuccess = false;

		if (1024 >= (this.length + length))// 缓冲区有剩余空间
		{
			System.arraycopy(data, 0, buffer, this.length, length);// 添加数据

			this.length += length;// 缓冲区数据长度增加

			addSuccess = true;
		}

		return addSuccess;
	}

	private boolean appendByte(byte data)// 向缓冲区添加一个字节，始终返回false
	{
		boolean addSuccess = false;

		if (1024 >= (this.length + 1))// 缓冲区有剩余空间
		{
			this.buffer[this.length] = data;// 添加数据

			this.length += 1;// 缓冲区数据长度加1
		}

		return addSuccess;
	}

	private void reset()// 缓冲区重置
	{
		buffer = null;

		buffer = new byte[1024];// 创建新缓冲区

		this.length = 0;// 缓冲区数据长度置0
	}

	/**
	 * 返回单例对象，负责创建对象
	 * 
	 * @return instance
	 */
	public static PacketBuilder getInstance()
	{
		if (instance == null)
		{
			synchronized (PacketBuilder.class)
			{
				if (instance == null)
				{
					instance = new PacketBuilder();
				}
			}
		}

		return instance;
	}

	/**
	 * 构建发送登陆验证数据
	 * 
	 * @param szLoginName 登陆标识
	 *            
	 * @param szPass 登陆密码
	 *            
	 * @return 数据包数组
	 */
	public final byte[] buildLoginPacket(String szLoginName, String szPass)
	{
		byte[] bytePacket = null;

		if (szPass != null && !"".equals(szPass))// 验证类别
		{
			reset();// 重置缓冲区

			byte[] byteType = "1".getBytes();// 类别标记
			byte[] byteLoginName = szLoginName.getBytes();// 将登陆标识转为数组
			byte[] bytesPass = szPass.getBytes();// 将登陆密码转为数组
			byte[] dataType = new byte[20];// 类别标记数组
			byte[] dataLoginName = new byte[30];// 登陆标识数组
			byte[] dataPass = new byte[30];// 登陆密码数组

			System.arraycopy(byteType, 0, dataType, 0, byteType.length);// 转换类别标记
			System.arraycopy(byteLoginName, 0, dataLoginName, 0, Math.min(byteLoginName.length, 30));// 转换登陆标识，超出30字节截断
			System.arraycopy(bytesPass, 0, dataPass, 0, Math.min(bytesPass.length, 30));// 转换登陆密码，超出30字节截断

			byte[] headerByte = reverseString("").getBytes();// 获取包头数组

			int needLength = headerByte.length * 1 + 20 + 30 + 30 + 1;// 计算缓冲区数据长度

			appendBytes(headerByte, headerByte.length);// 写入包头

			appendByte((byte) 1);// 写入命令字

			appendBytes(dataType, 20);// 写入类别标记

			appendBytes(dataLoginName, 30);// 写入登陆标识

			appendBytes(dataPass, 30);// 写入登陆密码

			bytePacket = new byte[needLength];

			System.arraycopy(buffer, 0, bytePacket, 0, needLength);
		}
		else
		{
			reset();// 重置缓冲区

			byte[] byteType = "88888".getBytes();// 类别标记
			byte[] byteLoginName = szLoginName.getBytes();// 将登陆标识转为数组
			byte[] dataType = new byte[20];// 类别标记数组
			byte[] dataLoginName = new byte[30];// 登陆标识数组

			System.arraycopy(byteType, 0, dataType, 0, byteType.length);// 转换类别标记
			System.arraycopy(byteLoginName, 0, dataLoginName, 0, Math.min(byteLoginName.length, 30));// 转换登陆标识，超出30字节截断

			byte[] headerByte = reverseString("").getBytes();// 获取包头数组

			int needLength = headerByte.length * 1 + 20 + 30 + 1;// 计算缓冲区数据长度

			appendBytes(headerByte, headerByte.length);// 写入包头

			appendByte((byte) 1);// 写入命令字

			appendBytes(dataType, 20);// 写入类别标记

			appendBytes(dataLoginName, 30);// 写入登陆标识

			bytePacket = new byte[needLength];

			System.arraycopy(buffer, 0, bytePacket, 0, needLength);
		}

		return bytePacket;
	}

	/**
	 * 返回反转后的字符串
	 * 
	 * @param value 待反转字符串
	 *            
	 * @return result 反转后的字符串
	 */
	private static String reverseString(String value)
	{
		String result = "";

		for (int i = value.length() - 1; i >= 0; i--)
		{
			result = result + value.charAt(i);// 反转字符串
		}

		return result;
	}

	/**
	 * 构建控制指令
	 * 
	 * @param cmdId 命令字
	 *            
	 * @param nPar 参照参数
	 *            
	 * @param nKey 操作参数
	 *            
	 * @return 数据包数组
	 */
	public final byte[] buildControlPacket(int cmdId, int nPar, int nKey)
	{
		reset();// 重置缓冲区

		byte[] headerByte = reverseString("").getBytes();// 获取包头数组

		int needLength = headerByte.length * 1 + 1 + 3;// 计算缓冲区数据长度

		appendBytes(headerByte, headerByte.length);// 写入包头

		appendByte((byte) 5);// 写入命令字

		appendByte((byte)cmdId);// 写入指定参数

		appendByte((byte)nPar);

		appendByte((byte) nKey);// 写入指定参数

		byte[] bytePacket = new byte[needLength];

		System.arraycopy(buffer, 0, bytePacket, 0, needLength);

		return bytePacket;
	}
}
