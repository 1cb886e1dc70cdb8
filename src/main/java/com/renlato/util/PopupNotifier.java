/*
 * Shows a small borderless window with an icon and a message near the lower-right corner of the
 * usable screen area, then closes it after five seconds. showMessage queues all of its Swing work
 * onto the event dispatch thread, and a one-shot Swing timer disposes the window on that same
 * thread. getInstance hands out one shared instance created on first call.
 */
package com.renlato.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 屏幕右下角的消息提醒, 数秒后自动消失
 */
public class PopupNotifier {

	private static PopupNotifier instance;
	private final int showMillis = 5000;

	public static PopupNotifier getInstance() {
		if (instance == null) {
			instance = new PopupNotifier();
		}
		return instance;
	}

	public void showMessage(final ImageIcon icon, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final JWindow window = new JWindow();
				JLabel label = new JLabel(message, icon, JLabel.LEFT);
				label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
						BorderFactory.createEmptyBorder(8, 8, 8, 8)));
				label.setOpaque(true);
				label.setBackground(Color.WHITE);
				window.getContentPane().add(label, BorderLayout.CENTER);
				window.pack();
				window.setAlwaysOnTop(true);
				// getMaximumWindowBounds leaves out taskbars, so the popup sits 10 pixels inside
				// the usable corner. pack has already sized the window to fit the label.
				Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
				Dimension size = window.getSize();
				window.setLocation(screen.x + screen.width - size.width - 10, screen.y + screen.height - size.height - 10);
				window.setVisible(true);
				// Each call creates its own window at the same corner, so messages shown in quick
				// succession overlap.
				Timer timer = new Timer(showMillis, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						window.dispose();
					}
				});
				// The timer fires once after showMillis, and dispose then releases the window's
				// native resources.
				timer.setRepeats(false);
				timer.start();
			}
		});
	}
}
