/*
 * 替代 ControlsFX 8.0 的旧对话框 API（org.controlsfx.dialog.Dialogs），基于 javafx.scene.control.Alert。
 */
package org.controlsfx.dialog;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

import org.controlsfx.control.action.Action;

public class Dialogs {

	private Object owner;
	private String title;
	private String masthead;
	private String message;
	private Action[] actions = new Action[0];

	public static Dialogs create() {
		return new Dialogs();
	}

	public Dialogs owner(Object owner) {
		this.owner = owner;
		return this;
	}

	public Dialogs title(String title) {
		this.title = title;
		return this;
	}

	public Dialogs masthead(String masthead) {
		this.masthead = masthead;
		return this;
	}

	public Dialogs message(String message) {
		this.message = message;
		return this;
	}

	public Dialogs actions(Action... actions) {
		this.actions = actions;
		return this;
	}

	/**
	 * 返回所按按钮的动作
	 */
	public Action showConfirm() {
		Alert alert = build(AlertType.CONFIRMATION);
		alert.getButtonTypes().clear();
		for (Action action : actions) {
			alert.getButtonTypes().add(action == Dialog.Actions.CANCEL ? ButtonType.CANCEL
					: action == Dialog.Actions.OK ? ButtonType.OK : new ButtonType(action.getText()));
		}
		ButtonType pressed = alert.showAndWait().orElse(ButtonType.CANCEL);
		int index = alert.getButtonTypes().indexOf(pressed);
		return index < 0 ? Dialog.Actions.CANCEL : actions[index];
	}

	public void showError() {
		build(AlertType.ERROR).showAndWait();
	}

	public void showWarning() {
		build(AlertType.WARNING).showAndWait();
	}

	private Alert build(AlertType type) {
		Alert alert = new Alert(type);
		// 无场景的窗口 (如 new Stage()) 不能作为所有者
		if (owner instanceof Window && ((Window) owner).getScene() != null) {
			alert.initOwner((Window) owner);
		}
		alert.setTitle(title);
		alert.setHeaderText(masthead);
		alert.setContentText(message);
		return alert;
	}
}
