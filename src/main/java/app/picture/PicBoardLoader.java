/*
 * Fills a FlowPane with one white card per entry of a PicJson response. Each card comes from
 * createCell, which loads a thumbnail in the background and adds a link that opens the entry's
 * address in the system browser; addText then appends caption lines. showPics builds the response1
 * cards first, with person details and a price when present, then addAdvCells appends the
 * response2 and response3 cards in that order. All sizes come from the shared picWidth and
 * picHeight fields.
 */
package app.picture;

import com.renlato.pojo.PicJson;

import java.awt.Desktop;
import java.net.URI;

import javafx.scene.control.Hyperlink;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

/**
 * 首页图片板: 每个推荐一格, 图片在后台载入
 */
public class PicBoardLoader {

	private static Logger logger = Logger.getLogger(PicBoardLoader.class);
	/**
	 * Pixel width shared by the image, the card's preferred width and the text wrapping, so
	 * captions never run wider than the picture.
	 */
	private final double picWidth = 200;
	private final double picHeight = 150;

	/**
	 * Cards are appended to whatever the pane already holds, since nothing is cleared first. A
	 * null response1 skips only that list, and the two ad lists are still added.
	 */
	public void showPics(FlowPane pane, PicJson pic) {
		if (pic.getResponse1() != null) {
			for (PicJson.PicObject po : pic.getResponse1()) {
				VBox cell = createCell(po.getPicbig(), po.getBuyHref());
				if (po.getPeopleInfo() != null) {
					PicJson.PicObject.PeopleInfo people = po.getPeopleInfo();
					// Person fields that are null show up as the text "null", because string
					// concatenation does not skip them.
					addText(cell, people.getName() + "  " + people.getHeight() + "cm  " + people.getAge() + "  " + people.getCity());
				}
				if (po.getPicInfo() != null) {
					addText(cell, "¥" + po.getPicInfo().getMoney());
				}
				pane.getChildren().add(cell);
			}
		}
		addAdvCells(pane, pic.getResponse2());
		addAdvCells(pane, pic.getResponse3());
	}

	private void addAdvCells(FlowPane pane, Iterable<PicJson.AdvObject> advs) {
		if (advs == null) {
			return;
		}
		for (PicJson.AdvObject adv : advs) {
			VBox cell = createCell(adv.getAdvpic(), adv.getAdvhref());
			if (adv.getAdvdescp() != null) {
				addText(cell, adv.getAdvdescp());
			}
			if (adv.getAdvpri() != null) {
				addText(cell, adv.getAdvpri());
			}
			pane.getChildren().add(cell);
		}
	}

	private VBox createCell(String picUrl, final String href) {
		VBox cell = new VBox();
		cell.setSpacing(5);
		cell.setPrefWidth(picWidth);
		cell.setStyle("-fx-background-color:white;");
		// The last true makes JavaFX load the image in the background, so the constructor returns
		// before the picture arrives. The two flags before it keep the aspect ratio and scale
		// smoothly, within 200 by 150.
		ImageView imageView = new ImageView(new Image(picUrl, picWidth, picHeight, true, true, true));
		imageView.setFitWidth(picWidth);
		imageView.setFitHeight(picHeight);
		Hyperlink link = new Hyperlink("查看详情");
		// The URI is built only when the link is clicked, so a malformed or null href fails at
		// that point and is logged, not when the card is built.
		link.setOnAction(e -> {
			try {
				Desktop.getDesktop().browse(new URI(href));
			} catch (Exception ex) {
				logger.error("无法打开链接: " + href, ex);
			}
		});
		cell.getChildren().addAll(imageView, link);
		return cell;
	}

	private void addText(VBox cell, String value) {
		Text text = new Text(value);
		// A null family selects the default font at size 12.
		text.setFont(Font.font(null, 12));
		text.setWrappingWidth(picWidth);
		cell.getChildren().add(text);
	}
}
