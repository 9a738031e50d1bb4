package iros.gsb.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class IOUtil {

	/**
	 * 파일을 읽는 InputStream을 연다.
	 * 
	 * @param path 파일 경로
	 * @return InputStream
	 * @throws FileNotFoundException
	 */
	public static InputStream fileToInstream(String path) throws FileNotFoundException {
		return new FileInputStream(path);
	}
}
