/*
 * Shows a dialog with two actions: import a key file by copying its text to AppPaths.keyPath, or
 * open a purchase page in the system browser. A successful import fires a "notice" change through
 * changeSupport. The listener added at the end of the constructor reacts by replacing the info
 * text with a restart message. The owner must be a Stage, since it is cast to one and used as the
 * file chooser's parent.
 */
package dialog;

import java.awt.Desktop;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.URI;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.controlsfx.dialog.Dialog;

import com.renlato.util.AppUtils;
import config.AppPaths;

/**
* 项目：renlato 
* 描述：软件注册注入对话框 
*/
public class LicenseDialog extends Dialog {

	/**
	 * Outside code registered here gets the same "notice" event as the built-in listener that
	 * updates the info text.
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	private Stage stage;
	/**
	 * Obtained at construction, so the dialog cannot be built where Desktop.getDesktop throws
	 * because the desktop is unsupported.
	 */
	private Desktop desktop = Desktop.getDesktop();
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	@SuppressWarnings("unchecked")
	public LicenseDialog(Object owner, final String title) {
		super(owner, title);
		stage = (Stage) owner;

		// 主显示
		final AnchorPane regPane = new AnchorPane();
		regPane.getStylesheets().add("com/renlato/view/cell/Cell.css");
		regPane.setPrefSize(400, 150);
		final Text info = new Text("要续订现有的软件服务，请单击“下面按钮订购服务”。");
		info.setFont(Font.font(null, 14));
		AnchorPane.setTopAnchor(info, 10d);
		AnchorPane.setLeftAnchor(info, 10d);
		regPane.getChildren().add(info);

		final FileChooser fileChooser = new FileChooser();
		// 左
		final HBox leftContain = new HBox();
		leftContain.getStyleClass().add("vertical_menu");
		final ImageView accImg = new ImageView(
				new Image(getClass().getResourceAsStream("/com/renlato/img/keyword_32.png")));
		final Button button1 = new Button("我有一个密钥要输入", accImg);
		leftContain.getChildren().addAll(button1);
		button1.setOnAction((e) -> {
			// Resets the title and starts the chooser in the user's home folder before each open.
			configureChooser(fileChooser);
			File file = fileChooser.showOpenDialog(stage);
			// A cancelled chooser returns null, and then nothing is written or fired.
			if (file != null) {
				String keywordPath = AppPaths.keyPath;
				String content = AppUtils.readFileText(file);
				// Replaces the key file's content with the chosen file's text.
				AppUtils.writeFileText(content, new File(keywordPath));
				// Old and new values differ, so PropertyChangeSupport delivers the event; equal
				// non-null values would be suppressed.
				changeSupport.firePropertyChange("notice", "1", "2");
			}
		});

		AnchorPane.setBottomAnchor(leftContain, 20d);
		AnchorPane.setLeftAnchor(leftContain, 50d);
		regPane.getChildren().add(leftContain);

		// 右
		final HBox rightContain = new HBox();
		rightContain.getStyleClass().add("vertical_menu");
		final ImageView moneyImg = new ImageView(
				new Image(getClass().getResourceAsStream("/com/renlato/img/Pay_32px.png")));
		final Button button2 = new Button("购买我的服务", moneyImg);
		button2.setOnAction((e) -> {
			try {
				desktop.browse(new URI("https://shop.example/"));
			} catch (Exception ex) {
			}
		});
		rightContain.getChildren().addAll(button2);
		AnchorPane.setBottomAnchor(rightContain, 20d);
		AnchorPane.setRightAnchor(rightContain, 10d);
		regPane.getChildren().add(rightContain);

		setContent(regPane);
		// Registered after the content is built; it recolours the info text to an amber shade once
		// a key is written.
		addChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				info.setText("你的密钥已经注入软件,请关闭后重启软件");
				info.setFill(Color.web("#e1a037"));
			}
		});
	}

	private static void configureChooser(FileChooser fileChooser) {
		fileChooser.setTitle("请选择您的产品密钥文件");
		fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
	}

}
