/*
 * 替代 ControlsFX 8.0 的 GlyphFont：只保存字体名。
 */
package org.controlsfx.glyphfont;

public class GlyphFont {

	private final String fontName;

	public GlyphFont(String fontName) {
		this.fontName = fontName;
	}
}
