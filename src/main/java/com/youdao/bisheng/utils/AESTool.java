/*
 * Decodes data: decrypt runs the platform AES cipher over bytes, while decryptcode and init2
 * decipher int pairs in place over 32 rounds with a four-word key from initKey. The other helpers
 * convert between hex text, big-endian ints and chars, and init1 and init2 also have native
 * overloads.
 */
package com.youdao.bisheng.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESTool {
	/**
	 * A bare "AES" takes the provider's default mode and padding, and raw must be a valid AES key
	 * length.
	 */
	public static byte[] decrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, ALGORITHM);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(clear);
		return decrypted;
	}
	
	/**
	 * Reads two hex digits per byte, so "0aff" gives {10, -1}, and a trailing odd digit is
	 * dropped.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte result[] = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	private final static int ROUNDS = 32;
	private final static int DELTA = -1640548576;

	private final static int INITIAL_SUM = -957946880;

	public static int[] decryptcode(byte[] key, int[] data) {
		int[] k = initKey(key);
		int sum;
		// Pairs start at even m below data.length - 4, so for length 10 only ints 0-5 change. The
		// data[m] step needs the freshly updated data[m + 1], so the two steps must keep this
		// order.
		for (int m = 0; m < data.length - 4; m = m + 2) {
			/* now run the block cipher */
			sum = INITIAL_SUM;
			for (int i = 0; i < ROUNDS; i++) {
				data[m + 1] -= ((data[m] << 4) + k[2]) ^ (data[m] + sum)
						^ ((data[m] >> 5) + k[3]);
				data[m] -= ((data[m + 1] << 4) + k[0]) ^ (data[m + 1] + sum)
						^ ((data[m + 1] >> 5) + k[1]);
				sum -= DELTA;
			}

		}
		return data;
	}

	/**
	 * The round key from the first length bytes of key (the user id), as initKey makes it.
	 */
	public static int[] init1(byte[] key, int length) {
		return initKey(Arrays.copyOf(key, length));
	}

	/**
	 * Deciphers the first length ints of data with the round key, by the rounds of decryptcode.
	 */
	public static int[] init2(int[] k, int[] data, int length) {
		int sum;
		for (int m = 0; m < length - 4; m = m + 2) {
			sum = INITIAL_SUM;
			for (int i = 0; i < ROUNDS; i++) {
				data[m + 1] -= ((data[m] << 4) + k[2]) ^ (data[m] + sum)
						^ ((data[m] >> 5) + k[3]);
				data[m] -= ((data[m + 1] << 4) + k[0]) ^ (data[m + 1] + sum)
						^ ((data[m + 1] >> 5) + k[1]);
				sum -= DELTA;
			}
		}
		return data;
	}

	public static int[] initKey(byte[] key) {
		assert (key.length >= 16);
		int[] k = new int[4];
		int i = 0;
		// Each pass overwrites all four words, so k keeps the last 16 bytes read: 32 bytes give
		// bytes 0-15, and 40 bytes give bytes 16-31.
		while (i < key.length - 16) {
			// each pass fills all four key words, 16 bytes little-endian
			for (int n = 0; n < k.length; n++) {
				k[n] = (key[i++] & 0xFF) | ((key[i++] & 0xFF) << 8)
						| ((key[i++] & 0xFF) << 16) | ((key[i++] & 0xFF) << 24);
			}
		}
		return k;
	}

	/**
	 * Packs four bytes per int, most significant first, and drops leftover bytes, so 10 bytes give
	 * 2 ints.
	 */
	public static int[] toIntArray(byte[] b1) {
		IntBuffer intBuf = 
				ByteBuffer.wrap(b1).order(ByteOrder.BIG_ENDIAN).asIntBuffer();
		int[] array = new int[intBuf.remaining()];
		intBuf.get(array);
		return array;
	}

	/**
	 * Each int keeps only its low 16 bits, so 0x10041 becomes 'A'.
	 */
	public static String toString(int[] chars) {
		char[] c = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			c[i] = (char) chars[i];
		}
		return new String(c);
	}


	private final static String ALGORITHM = "AES";

	public native static String test();

	public native static int[] init1(byte[] key);

	public native static int[] init2(int[] key, String value);
}
