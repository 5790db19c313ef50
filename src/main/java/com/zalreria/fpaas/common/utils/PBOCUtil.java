/*
 * Hex and BER-TLV helpers for smart-card responses. Byte arrays and hex strings convert both ways,
 * trailing padding is stripped, status words are checked, and tagValue and enumTag walk TLV data
 * decoded by hexStringToBytes. Both walkers read a one- or two-byte tag, then a short- or
 * long-form length. They then step past the value, or, for a constructed tag, past only its
 * length, so that nested tags are visited in turn.
 */
package com.zalreria.fpaas.common.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PBOCUtil {

	/**
	 * Converts the first length bytes. A null array, a zero count or an empty array gives null.
	 * For example, bytes 0x0A and 0xFF give "0AFF".
	 */
	public static final String bytesToHexString(byte[] src, int length) {
		StringBuilder stringBuilder = new StringBuilder("");
		if ((src == null) || (length <= 0)) {
			return null;
		}


		for (int i = 0; i < length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString().toUpperCase();
	}

	public static final String bytesToHexString(byte[] src) {
		return bytesToHexString(src,src.length);
	}

	/**
	 * Maps a hex digit to its value by its position in the upper-case digit string, which is why
	 * hexStringToBytes upper-cases its input first.
	 */
	public static final byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/**
	 * Each pair of characters forms one byte, high digit first, so "0aFF" gives 0x0A, 0xFF. An odd
	 * final character is ignored, and null or "" gives null.
	 */
	public static final byte[] hexStringToBytes(String hexString) {
		if ((hexString == null) || (hexString.equals(""))) {
			return null;
		}

		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[(pos + 1)]));
		}
		return d;
	}

	/**
	 * Strips repeated copies of tailString from the end, ignoring case: tail "00" turns "AB0000"
	 * into "AB". Input no longer than the tail comes back unchanged, but a longer one can be
	 * emptied, as "0000" becomes "".
	 */
	public static String deleteTailStrings(String inputString,String tailString) {

		if(inputString == null || tailString == null)
			return inputString;

		int iInLen = inputString.length();
		int iTailLen =tailString.length();

		if (iInLen <= iTailLen)
			return inputString;

		while(true)
		{
			if (inputString.length() < tailString.length())
			{
				break;
			}
			String sTemp = inputString.substring(inputString.length() - tailString.length(), inputString.length());
			if( sTemp.equalsIgnoreCase(tailString))
			{
				inputString = inputString.substring(0, inputString.length() - tailString.length());
			}
			else
			{
				break;
			}

		}

		return inputString;
	}

	public static String deleteDoubleZeros(String inputString) {
		return deleteTailStrings(inputString,"00");
	}

	public static String deleteTailFs(String inputString) {
		return deleteTailStrings(inputString,"F");
	}

	/**
	 * Formats with the pattern in the default locale, so "0.00" turns 1234 into "1234.00".
	 */
	public static String formatNumber(long dOldNumber, String sFormatString) {
		return new DecimalFormat(sFormatString).format(dOldNumber);
	}
	/**
	 * 判断状态码状态
	 * @param SW 状态码
	 * @return 返回状态码是否成功
	 */
	public static boolean checkSWcode(String SW){
		// Only the last four characters count, so a full response such as "6F109000" passes.
		if(SW==null||SW.length()<4){
			return false;
		}else{
			if (SW.substring(SW.length()-4).equalsIgnoreCase("9000")){

				return true;
			}else {
				return false;
			}
		}
	}

	/**
	 * Example: "6F058403010203" with tag "84" skips the constructed tag 6F after its length byte,
	 * reaches 84 at index 2, reads the short length 03 and returns "010203". The tag is matched
	 * ignoring case, and null means it was not found or its data was cut short.
	 */
	public static String tagValue(String apdu, String tag) {
		String tagValue = null;
		if (apdu == null) {
			return null;
		}
		byte[] tlvs = hexStringToBytes(apdu);

		int tlvs_idx = 0;
		int tagLen = 0;

		while (tlvs_idx < tlvs.length) {
			// A first byte whose low five bits are all set announces a second tag byte, as 9F does
			// in 9F36.
			if ((tlvs[tlvs_idx] & (byte)0x1F) == 0X1F){
				tagLen = 2;
			}else{
				tagLen = 1;
			}
			if (tlvs_idx + tagLen > tlvs.length) {
				break;
			}
			byte[] t = new byte[tagLen];
			System.arraycopy(tlvs, tlvs_idx, t,0, tagLen);
			String ti = bytesToHexString(t,tagLen);
			int lenLen = 1;
			int vLen = 0;
			if (ti.compareToIgnoreCase(tag) == 0) {
				if (tlvs_idx + tagLen >= tlvs.length) {
					break;
				}
				// In long form the low seven bits count the length bytes that follow. So 81 C8
				// gives lenLen 2 and vLen 200, and 82 01 00 gives 256.
				if ((byte)((byte)0x80 & tlvs[tlvs_idx + tagLen]) == (byte)0x80) {
					lenLen = 1 +  (tlvs[tlvs_idx + tagLen] & 0x7f);
					if (lenLen > tlvs.length - (tlvs_idx + tagLen)) {
						break;
					}
					switch(lenLen){
						case 2:
							vLen = tlvs[tlvs_idx+ tagLen + 1] & 0xff;
							break;
						case 3:
							vLen = ((tlvs[tlvs_idx + tagLen + 1] & 0xff) << 8) | (tlvs[tlvs_idx + tagLen+ 2] & 0xff);
							break;
						case 4:
							vLen = ((tlvs[tlvs_idx + tagLen + 1] & 0xff) << 16) | ((tlvs[tlvs_idx + tagLen + 2] & 0xff) << 8) | (tlvs[tlvs_idx + tagLen + 3] & 0xff);
							break;


					}
				}else {
					vLen = tlvs[tlvs_idx + tagLen] & 0xff;
				}
				if (vLen > tlvs.length - (tlvs_idx + tagLen + lenLen)) {
					break;
				}
				byte[] v = new byte[vLen];
				System.arraycopy(tlvs, tlvs_idx + tagLen + lenLen ,v, 0 , vLen);
				tagValue = bytesToHexString(v,vLen);
				break;
			}
			// Constructed tags: skip only the length bytes so the children are scanned
			if ((byte) ((byte) 0x20 & tlvs[tlvs_idx]) == (byte) 0x20) {
				if ((tlvs_idx + tagLen < tlvs.length) && ((byte)((byte)0x80 & tlvs[tlvs_idx + tagLen ]) == (byte)0x80)){
					lenLen = 1 + (tlvs[tlvs_idx+tagLen] & 0x7f);
				}
			}else{
				if ((tlvs_idx + tagLen < tlvs.length) && ( (byte)((byte)0x80 & tlvs[tlvs_idx + tagLen ] ) == 0)) {
					vLen = tlvs[tlvs_idx + tagLen] & 0xff;
				}else{
					if (tlvs_idx + tagLen < tlvs.length){
						lenLen = 1 + (tlvs[tlvs_idx+tagLen] & 0x7f);
					}else{
						lenLen = 0;
					}
				if (lenLen == 2 && (tlvs_idx + tagLen +1 ) < tlvs.length){
					vLen = tlvs[tlvs_idx + tagLen +1] & 0xff;
				}else if (lenLen ==3 && (tlvs_idx + tagLen +2) < tlvs.length){
					vLen = ((tlvs[tlvs_idx + tagLen +1] & 0xff)<<8) | (tlvs[tlvs_idx + tagLen + 2] & 0xff);
				}else if (lenLen ==4 && (tlvs_idx + tagLen +3) < tlvs.length){
					vLen = ((tlvs[tlvs_idx + tagLen +1] & 0xff)<<16) | ((tlvs[tlvs_idx + tagLen + 2] & 0xff)<<8) | (tlvs[tlvs_idx + tagLen+ 3] & 0xff);
				}else{
					vLen = 0;
				}
			}
			}
			// For a constructed tag vLen stays 0, so the index lands on its first child; a
			// primitive tag skips its whole value.
			tlvs_idx += tagLen + lenLen + vLen;
		}
		return tagValue;
	}

	/**
	 * Example: "6F058403010203" yields ["6F", "84"]. The constructed tag 6F is stepped over by its
	 * length byte only; then 84 is listed and its three value bytes are skipped.
	 */
	public List<String> enumTag(String apdu) {
		List<String> tagList = new ArrayList<String>();
		if (apdu == null){
			return tagList;
		}
		byte[] tlvs = hexStringToBytes(apdu);

		int tlvs_idx = 0;
		int tagLen = 0;

		while (tlvs_idx < tlvs.length) {
			if ((tlvs[tlvs_idx] & (byte)0x1F) == 0X1F){
				tagLen = 2;
			}else{
				tagLen = 1;
			}
			if (tlvs_idx + tagLen > tlvs.length) {
				break;
			}
			byte[] t = new byte[tagLen];
			System.arraycopy(tlvs, tlvs_idx, t,0, tagLen);
			String ti = bytesToHexString(t,tagLen);
			tagList.add(ti);
			int lenLen = 1;
			int vLen = 0;

			if ((tlvs_idx + tagLen < tlvs.length) && ( (byte)((byte)0x80 & tlvs[tlvs_idx + tagLen ] ) == (byte)0x80)){
				lenLen = 1 + (tlvs[tlvs_idx+tagLen] & 0x7f);
			}

			// A primitive tag's value (up to three length bytes, as in tagValue) is skipped too;
			// a constructed tag's children are listed next, as tagValue scans them.
			if ((byte) ((byte) 0x20 & tlvs[tlvs_idx]) == 0 && lenLen <= 4) {
				// In long form the loop starts at 1 to skip the byte that holds the count, so 81
				// C8 reads only C8.
				for (int i = lenLen > 1 ? 1 : 0; i < lenLen && tlvs_idx + tagLen + i < tlvs.length; i++) {
					vLen = (vLen << 8) | (tlvs[tlvs_idx + tagLen + i] & 0xff);
				}
			}
			tlvs_idx += tagLen + lenLen + vLen;
		}
		return tagList;
	}
}
