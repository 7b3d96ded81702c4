/*
 * Digests a string's bytes, taken in the platform default charset, with MessageDigest and writes
 * the result as uppercase hexadecimal, high nibble first. For example, byte 0x3C becomes "3C", and
 * the output is twice the digest length. If the algorithm lookup throws NoSuchAlgorithmException,
 * the trace is printed and an empty string is returned.
 */
package szy.dataserver;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public final class HashUtil
{
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',// 16进制码表
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * 
	 * @param data 源数据
	 * @return Hex编码后的摘要字符串
	 */
	public static String toHexDigest(String data)
	{
		String szHexStr = "";

		try
		{
			MessageDigest md = MessageDigest.getInstance("");
			md.update(data.getBytes());// 更新摘要
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder(digest.length << 1);

			for (int i = 0; i < digest.length; i++)
			{
				sb.append(HEX_DIGITS[(digest[i] & 0xf0) >>> 4]);
				sb.append(HEX_DIGITS[digest[i] & 0x0f]);
			}

			szHexStr = sb.toString();
		}
		catch (NoSuchAlgorithmException excp)
		{
			excp.printStackTrace();
		}
		return szHexStr;
	}
}
