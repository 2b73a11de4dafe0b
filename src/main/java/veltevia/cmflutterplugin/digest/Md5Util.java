/*
 * Computes lowercase hexadecimal MD5 digests of a file or an input stream. Both read 1 KB chunks
 * into a MessageDigest and format the 16-byte result as 32 hex characters. Any failure yields null
 * instead of an exception.
 */
package veltevia.cmflutterplugin.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5值计算工具类
 *
 */
public final class Md5Util {
	/**
	 * 读取文件,将内容转换成MD5值
	 *
	 * @param updateFile
	 *            要进行MD5码计算的文件
	 * @return 将文件的内容取出, 转换成MD5值后返回文件的MD5值
	 */
	public static String hashFile(File updateFile) {
		// Directories and missing paths return null before any stream is opened.
		if (!updateFile.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			byte[] buffer = new byte[1024];
			int len;
			in = new FileInputStream(updateFile);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}

			return toHex(digest.digest());
		} catch (Exception e) {

		} finally {
			// Runs after both success and failure, so the file stream is closed either way.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * 读取输入流,将内容转换成MD5值,并关闭了inputStream
	 *
	 * @param inputStream
	 *            输入流
	 * @return 将流里的东西取出, 转换成MD5值后返回流的MD5值
	 */
	public static String hashStream(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int len;
			while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
				digest.update(buffer, 0, len);
			}
			// Closed only after a full read succeeds; callers must not use the stream afterwards.
			inputStream.close();
			return toHex(digest.digest());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 将计算得到的MD5码转换字符串
	 *
	 * @param data
	 *            计算MESSAGE DIGEST对象得到的数据
	 * @return 对应的字符串
	 */
	private static String toHex(byte[] data) {
		if (data == null) {
			return null;
		}
		int len = data.length;
		StringBuilder ret = new StringBuilder(len << 1);
		for (int i = 0; i < len; i++) {
			// Writes the high nibble first, so byte 0x3c becomes "3c".
			ret.append("0123456789abcdef".charAt((data[i] & 0xf0) >>> 4));
			ret.append("0123456789abcdef".charAt(data[i] & 0x0f));
		}
		return ret.toString();
	}
}
