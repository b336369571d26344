/*
 * Returns the SHA-1 digest of a string's platform-default bytes as 40 lowercase hex characters, or
 * "" if the algorithm is unavailable; a null input throws NullPointerException.
 */
package com.tortatix.dfga.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("ALL")
public class SHA1Utils
{
	public static String SHA1(String decript)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(decript.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// 字节数组转换为 十六进制 数
			for (int i = 0; i < messageDigest.length; i++)
			{
				String temp = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit values, so byte 0x0A gives "a" and is written as "0a".
				if (temp.length() < 2)
				{
					hexString.append(0);
				}
				hexString.append(temp);
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
