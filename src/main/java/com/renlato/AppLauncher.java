/*
 * Starts Main through the JavaFX launcher, with SplashPreloader as its preloader.
 */
package com.renlato;

import com.sun.javafx.application.LauncherImpl;

public class AppLauncher {
	
	public static void main(String[] args) {
		LauncherImpl.launchApplication(Main.class, SplashPreloader.class, args);
	}
	
}
