/*
 * Immutable message-and-progress pair sent by the application to SplashPreloader, which reads only
 * the progress value to move its bar.
 */
package com.renlato;

import javafx.application.Preloader;

/**
 * 封装载入进度等信息 
 */
public final class ProgressNotification implements Preloader.PreloaderNotification {

	private final String message;
	private final double progress;

	public ProgressNotification(String message, double progress) {
		this.message = message;
		this.progress = progress;
	}

	public String getMessage() {
		return message;
	}

	public double getProgress() {
		return progress;
	}

}
