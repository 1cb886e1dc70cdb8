/*
 * Standalone static helpers that keep no state beyond a logger. They cover media-type checks by
 * file extension, aspect-preserving scaling, truncation to a byte budget, object and text storage
 * in files, a per-character binary encoding with its inverse, a random pick from the
 * package/windows folder, and a device identifier lookup. The text file helpers log IOException
 * and swallow it, while loadObject and saveObject pass it to the caller.
 */
package com.renlato.util;

import com.renlato.LookupTables;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * 公用工具: 文件类型判断、缩略图比例、文本截断、对象存取、设备号
 */
public class AppUtils {

	private static Logger logger = Logger.getLogger(AppUtils.class);

	private static final String[] imageExtensions = { "jpg", "jpeg", "gif", "png" };
	private static final String[] videoExtensions = { "avi", "mp4", "wma", "rm", "mpg", "mpg2", "flv", "rmvb", "mov", "mkv" };
	private static final String[] archiveExtensions = { "rar", "zip" };

	/**
	 * The match ignores case, so "MP4" and "mp4" both count. A null extension never matches,
	 * because equalsIgnoreCase returns false for null.
	 */
	private static boolean matches(String extension, String[] extensions) {
		for (String e : extensions) {
			if (e.equalsIgnoreCase(extension)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isImageExtension(String extension) {
		return matches(extension, imageExtensions);
	}

	public static boolean isVideoExtension(String extension) {
		return matches(extension, videoExtensions);
	}

	public static boolean isArchiveExtension(String extension) {
		return matches(extension, archiveExtensions);
	}

	/**
	 * 按比例缩放到 maxWidth x maxHeight 之内, 返回 {宽, 高}
	 */
	public static double[] computeRatio(double width, double height, double maxWidth, double maxHeight) {
		// The smaller ratio wins so both sides fit. 400x300 into 200x150 gives min(0.5, 0.5) and
		// returns 200x150. 400x100 gives min(0.5, 1.5)=0.5 and returns 200x50. A ratio above 1
		// enlarges small pictures.
		double scale = Math.min(maxWidth / width, maxHeight / height);
		return new double[] { width * scale, height * scale };
	}

	/**
	 * 按字节截断文本 (中文字符按两个字节计), 截断时追加 suffix
	 */
	public static String truncateBytes(String text, int maxBytes, String suffix) {
		if (text == null) {
			return "";
		}
		int bytes = 0;
		for (int i = 0; i < text.length(); i++) {
			// Characters above 0x7F count two bytes. With maxBytes 5, "ab中文" counts 1, 2, 4 and
			// then 6 at index 3, so the result is "ab中" plus suffix. The suffix is not counted
			// against the budget.
			bytes += text.charAt(i) > 0x7f ? 2 : 1;
			if (bytes > maxBytes) {
				return text.substring(0, i) + suffix;
			}
		}
		return text;
	}

	public static Object loadObject(String path) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
		try {
			return ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			ois.close();
		}
	}

	public static void saveObject(String path, Object value) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
		try {
			oos.writeObject(value);
		} finally {
			oos.close();
		}
	}

	/**
	 * 每个字符转为二进制数字, 以空格分隔
	 */
	public static String toBinary(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// A space goes between codes but never before the first, so fromBinary can split on
			// single spaces. For example, "Hi" becomes "1001000 1101001".
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Integer.toBinaryString(c));
		}
		return sb.toString();
	}

	public static String fromBinary(String binary) {
		StringBuilder sb = new StringBuilder();
		for (String digits : binary.trim().split(" ")) {
			// Each group is parsed as base 2 and cast to char, so a group with any digit other
			// than 0 or 1 throws NumberFormatException.
			sb.append((char) Integer.parseInt(digits, 2));
		}
		return sb.toString();
	}

	public static String readFileText(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("读取文件失败: " + file, e);
			// On failure this returns an empty string, so callers cannot tell an unreadable file
			// from an empty one.
			return "";
		}
	}

	public static void writeFileText(String content, File file) {
		try {
			// Missing parent folders are created first. A write failure is only logged, and the
			// caller gets no signal.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.error("写入文件失败: " + file, e);
		}
	}

	/**
	 * package/windows 下随机一张图片的文件名
	 */
	public static String randomImageName() {
		String[] names = new File(LookupTables.userDir + File.separator + "package" + File.separator + "windows").list();
		if (names == null || names.length == 0) {
			return "";
		}
		// The listing can include subfolders as well as files. An empty string comes back when the
		// folder is missing or empty.
		return names[new Random().nextInt(names.length)];
	}

	/**
	 * 设备号: Windows 取处理器ID, 其他系统取 /etc/machine-id; 无法获取时为空
	 */
	public static String getCpuId() {
		try {
			// On Windows this runs wmic and keeps the last non-blank output line that is not the
			// ProcessorId header. On other systems it reads /etc/machine-id and trims it. Any
			// exception yields an empty string.
			if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
				Process process = Runtime.getRuntime().exec(new String[] { "wmic", "cpu", "get", "ProcessorId" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line;
				String id = "";
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.equalsIgnoreCase("ProcessorId")) {
						id = line;
					}
				}
				reader.close();
				return id;
			}
			return new String(Files.readAllBytes(new File("/etc/machine-id").toPath()), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return "";
		}
	}
}
