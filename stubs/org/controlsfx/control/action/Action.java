/*
 * 替代 ControlsFX 8.0 的旧对话框 API（org.controlsfx.control.action.Action）。
 * 8.0 各版本依赖 JavaFX 8 内部类，无法在 OpenJFX 17 上运行，故在此以 JavaFX 自带对话框实现所用成员。
 */
package org.controlsfx.control.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

public interface Action extends EventHandler<ActionEvent> {

	String getText();
}
