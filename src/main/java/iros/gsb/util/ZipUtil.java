/*
 * Turns strings and serialized objects into GZIP-compressed Base64 text and back. Every
 * compressing method funnels its bytes through compressBase64, and every decompressing method
 * decodes Base64 with a decoder that skips non-Base64 characters, then gunzips through decompress.
 */
package iros.gsb.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP 압축 후 Base64 인코딩, Base64 디코딩 후 압축 해제
 */
public class ZipUtil {

	/**
	 * Uses the platform default charset, the same one stringDecompressBase64 decodes with, so both
	 * ends must run with matching defaults.
	 */
	public static String stringCompressBase64(String data) throws IOException {
		return compressBase64(data.getBytes());
	}

	public static String stringCompressBase64(String data, String charSet) throws IOException {
		return compressBase64(data.getBytes(charSet));
	}

	/**
	 * 직렬화한 객체를 압축한다.
	 * 
	 * @param data Serializable 객체
	 * @return Base64 문자열
	 * @throws IOException
	 */
	public static String objectCompressBase64(Object data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(data);
		// Closing before toByteArray flushes the serialization stream's buffered bytes into bos.
		oos.close();
		return compressBase64(bos.toByteArray());
	}

	/**
	 * @param data GZIP 압축된 바이트 배열
	 * @return 압축 해제된 바이트 배열
	 * @throws IOException
	 */
	public static byte[] decompress(byte[] data) throws IOException {
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(data));
		byte[] retval = gis.readAllBytes();
		gis.close();
		return retval;
	}

	public static String stringDecompressBase64(String data) throws IOException {
		return new String(decompress(Base64Utils.decode(data)));
	}

	public static Object objectDecompressBase64(String data) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(decompress(Base64Utils.decode(data))));
		Object retval = ois.readObject();
		ois.close();
		return retval;
	}

	private static String compressBase64(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gos = new GZIPOutputStream(bos);
		gos.write(data);
		// Closing finishes the GZIP stream and writes its trailer. Reading bos before this would
		// give a truncated archive that GZIPInputStream cannot read fully.
		gos.close();
		return new String(Base64Utils.encode(bos.toByteArray()));
	}
}
