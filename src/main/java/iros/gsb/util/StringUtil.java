package iros.gsb.util;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class StringUtil {
	// 宣告變數
	private static final String NUMBER = "1234567890";
	private static final String ALPHA = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String SPECIAL = "~!@#$%^&*()_+|`-=\\<>,./?'\":;";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * stringPadding
	 * 
	 * @param str
	 * @param byteNum
	 * @return byte[]
	 */
	public static byte[] stringPadding(String str, int byteNum) {
		int len = str.getBytes().length; // 取得傳入字串或資料的byte長度
		int tlen; // 宣告處理後的長度(byte)，須為byteNum的倍數
		// 若資料長度不足byteNum的倍數則需要補齊長度
		if (len % byteNum != 0) {
			// Pads to the next multiple of byteNum with zero bytes. For example, 5 bytes with
			// byteNum 16 gain 11 zeros, giving 16. Length uses the platform default charset, and a
			// byteNum of 0 throws ArithmeticException.
			int plen = byteNum - len % byteNum; // 算出不足的資料長度
			tlen = len + plen; // 將資料加上不足的長度，以滿足為byteNum的倍數
		} else {
			tlen = len;
		}
		// 將原始資料與長度轉換為byte陣列
		byte[] rtnByte = new byte[tlen];
		// 將輸入字串的資料放入byte陣列中
		for (int i = 0; i < len; i++) {
			rtnByte[i] = str.getBytes()[i];
		}
		// 將不足的byte給始值0
		for (int i = len; i < tlen; i++) {
			// 以 null 或/0  取代空白
			rtnByte[i] = 0;
			
		}
		return rtnByte;
	}
	
	/**
	 * 以padChar將字串補足為16的倍數長度
	 * 
	 * @param str
	 * @param padChar
	 * @return 補齊後的字串
	 */
	public static String strPadding16(String str,String padChar)
	{
		String retval = "";
		int num = str.getBytes().length;
		retval = str;
		
		if( (num % 16) != 0 )
		{
			// Counts bytes (platform charset), not characters. For example, 20 bytes gain 12 copies
			// of padChar, giving 32.
			for(int i=(num%16);i<16;i++)
			{
				retval = retval + padChar;
			}
		}
		return retval;
	
	}

	/**
	 * 產生亂數文字或數字 將回傳一組size長度的字串
	 * 
	 * @param size - 文字長度
	 * @return 亂數字串
	 */
	public static String getRandomStr(int size) {
		String retval = "";
		int index = 0;
		String str = ALPHA + NUMBER + SPECIAL;
		// A size of zero or less returns an empty string.
		if (size > 0)
			for (int i = 0; i < size; i++) {
				index = RANDOM.nextInt(str.length());
				retval += str.charAt(index);
			}
		// index : str 索引值
		return retval;
	}
	
	/**
	 * 依formatstr格式化時間
	 * 
	 * @param formatstr
	 * @param tt
	 * @return 格式化後的字串
	 */
	public static String getDateFormatStr(String formatstr,java.sql.Timestamp tt)
	{
		// A new formatter is made on each call, since SimpleDateFormat instances must not be
		// shared across threads.
		SimpleDateFormat formatter = new SimpleDateFormat(formatstr);
		return formatter.format(tt);
		
	}		
}
