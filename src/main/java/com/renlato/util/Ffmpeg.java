/*
 * Grabs one thumbnail frame from a video by running ffmpeg.exe from the package folder under the
 * working directory and reading its merged output until the stream ends; failures are printed and
 * logged.
 */
package com.renlato.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class Ffmpeg {

	private static Logger logger=Logger.getLogger(Ffmpeg.class);
	
	public static void start(String input, String time,String output) {

		String ffmpegPath = System.getProperty("user.dir") + File.separator + "package";

		// Arguments: seek to time, read input, size "128*72", one frame, image2 format, and -y to
		// overwrite output.
		List<String> command = new ArrayList<String>();
		command.add(ffmpegPath+ File.separator +"ffmpeg.exe");
		command.add("-ss");
		command.add(time);
		command.add("-i");
		command.add(input);
		command.add("-s");
		command.add("128*72");
		command.add("-frames");
		command.add("1");
		command.add("-f");
		command.add("image2");
		command.add("-y");
		command.add(output);

		try {
			ProcessBuilder builder = new ProcessBuilder();
			builder.command(command);
			// Merging stderr into stdout and reading to the end keeps the child from stalling on a
			// full pipe; a dot is printed for each chunk read.
			builder.redirectErrorStream(true);
			Process process = builder.start();
			InputStream is = process.getInputStream();
			byte[] b = new byte[1024];
			int length = 0;
			while ((length = is.read(b)) != -1)
				System.out.print(".");
			System.out.println("");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("视频截图失败！");
		}
	}
	
	/**
	 * Demo run that also prints the input's base name with .jpg appended.
	 */
	public static void main(String[] args) {
		String path="G:\\迅雷下载\\在男友面前被侵犯_天海翼.rmvb";
		Ffmpeg.start(path, "8", "G:\\a.jpg");
		System.out.println(Files.getNameWithoutExtension(path)+".jpg");
	}
}
