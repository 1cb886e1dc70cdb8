/*
 * Shows the page at a given URL in a WebView inside a region styled by Cell.css. The stylesheet is
 * looked up next to this class on the classpath, and if it is absent the constructor fails with a
 * NullPointerException.
 */
package dialog;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.Region;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

class HtmlCell extends Region {
    final WebView  webView = new WebView();
    final WebEngine engine = webView.getEngine();

	public HtmlCell(String url){
		getStylesheets().add(getClass().getResource("Cell.css").toExternalForm());
        getStyleClass().add("ScrollPane-custom");
        
        engine.load(url);
		
		getChildren().add(webView);
	}

    @Override protected void layoutChildren() {
        final double contentWidth  = getWidth();
        final double contentHeight = getHeight();
        // The view is laid out over the region's full current size. The preferred size below is
        // fixed at 200 by 300 whatever the argument.
        layoutInArea(webView, 0, 0, contentWidth, contentHeight, 0, HPos.CENTER, VPos.CENTER);
    }
    
    @Override protected double computePrefWidth(double height) {
        return 200;
    }
    
    @Override protected double computePrefHeight(double width) {
        return 300;
    }
}
