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

		List<String> commend = new ArrayList<String>();
		commend.add(ffmpegPath+ File.separator +"ffmpeg.exe");
		commend.add("-ss");
		commend.add(time);
		commend.add("-i");
		commend.add(input);
		commend.add("-s");
		commend.add("128*72");
		commend.add("-frames");
		commend.add("1");
		commend.add("-f");
		commend.add("image2");
		commend.add("-y");
		commend.add(output);

		try {
			long startTime = System.currentTimeMillis();
			ProcessBuilder builder = new ProcessBuilder();
			builder.command(commend);
			builder.redirectErrorStream(true);
			Process process = builder.start();
			InputStream is = process.getInputStream();
			byte[] b = new byte[1024];
			int length = 0;
			while ((length = is.read(b)) != -1)
				System.out.print(".");
			System.out.println("");
			is.close();
			long endTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("视频截图失败！");
		}
	}
	
	public static void main(String[] args) {
		String path="G:\\迅雷下载\\在男友面前被侵犯_天海翼.rmvb";
		Ffmpeg.start(path, "8", "G:\\a.jpg");
		System.out.println(Files.getNameWithoutExtension(path)+".jpg");
	}
}
