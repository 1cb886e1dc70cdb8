/*
 * 替代 ControlsFX 8.0 的 GlyphFontRegistry。
 */
package org.controlsfx.glyphfont;

public class GlyphFontRegistry {

	public static GlyphFont font(String fontName) {
		return new GlyphFont(fontName);
	}
}
