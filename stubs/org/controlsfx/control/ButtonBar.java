/*
 * 替代 ControlsFX 8.0 的旧对话框 API（org.controlsfx.control.ButtonBar）：记录动作按钮的类型。
 */
package org.controlsfx.control;

import java.util.Map;
import java.util.WeakHashMap;

import javafx.scene.control.ButtonBar.ButtonData;

import org.controlsfx.control.action.Action;

public class ButtonBar {

	public enum ButtonType {
		/**
		 * Only OK_DONE exists here; ControlsFX defines more button types.
		 */
		OK_DONE(ButtonData.OK_DONE);

		private final ButtonData data;

		ButtonType(ButtonData data) {
			this.data = data;
		}
	}

	private static final Map<Action, ButtonData> types = new WeakHashMap<Action, ButtonData>();

	public static void setType(Action action, ButtonType type) {
		types.put(action, type.data);
	}

	public static ButtonData getButtonData(Action action, ButtonData fallback) {
		ButtonData data = types.get(action);
		return data == null ? fallback : data;
	}
}
