/*
 * 替代 ControlsFX 8.0 的旧对话框 API（org.controlsfx.dialog.Dialog），基于 javafx.scene.control.Dialog。
 * 每个动作一个按钮；AbstractAction 的按钮执行其 handle，由其代码调用 hide() 关闭；CANCEL 直接关闭。
 */
package org.controlsfx.dialog;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

import org.controlsfx.control.ButtonBar;
import org.controlsfx.control.action.AbstractAction;
import org.controlsfx.control.action.Action;

public class Dialog {

	public static class Actions {
		public static final Action OK = new AbstractAction("确定") {
			@Override
			public void handle(ActionEvent event) {
			}
		};
		public static final Action CANCEL = new AbstractAction("取消") {
			@Override
			public void handle(ActionEvent event) {
			}
		};
	}

	private final javafx.scene.control.Dialog<Action> dialog = new javafx.scene.control.Dialog<Action>();
	private final ObservableList<Action> actions = FXCollections.observableArrayList();
	private Action chosen;

	public Dialog(Object owner, String title) {
		// 无场景的窗口 (如 new Stage()) 不能作为所有者
		if (owner instanceof Window && ((Window) owner).getScene() != null) {
			dialog.initOwner((Window) owner);
		}
		dialog.setTitle(title);
	}

	public void setContent(Node content) {
		dialog.getDialogPane().setContent(content);
	}

	public ObservableList<Action> getActions() {
		return actions;
	}

	/**
	 * 模态显示，返回所按按钮的动作
	 */
	public Action show() {
		DialogPane pane = dialog.getDialogPane();
		final Map<ButtonType, Action> byButton = new HashMap<ButtonType, Action>();
		for (final Action action : actions) {
			ButtonData data = ButtonBar.getButtonData(action,
					action == Actions.CANCEL ? ButtonData.CANCEL_CLOSE : ButtonData.OK_DONE);
			ButtonType type = new ButtonType(action.getText(), data);
			byButton.put(type, action);
			pane.getButtonTypes().add(type);
			if (action != Actions.OK && action != Actions.CANCEL) {
				pane.lookupButton(type).addEventFilter(ActionEvent.ACTION, event -> {
					event.consume();
					chosen = action;
					action.handle(event);
				});
			}
		}
		if (actions.isEmpty()) {
			// 无按钮的对话框仍可由窗口的关闭按钮关闭
			pane.getButtonTypes().add(ButtonType.CANCEL);
			pane.lookupButton(ButtonType.CANCEL).setVisible(false);
			pane.lookupButton(ButtonType.CANCEL).setManaged(false);
		}
		dialog.setResultConverter(type -> byButton.get(type));
		return dialog.showAndWait().orElse(null);
	}

	public void hide() {
		dialog.setResult(chosen != null ? chosen : Actions.CANCEL);
		dialog.close();
	}
}
