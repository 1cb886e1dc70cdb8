/*
 * 替代 ControlsFX 8.0 的旧对话框 API（org.controlsfx.control.action.AbstractAction）。
 */
package org.controlsfx.control.action;

public abstract class AbstractAction implements Action {

	private final String text;

	public AbstractAction(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}
}
