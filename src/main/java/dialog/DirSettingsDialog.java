/*
 * Builds a dialog with three rows for the folders stored under the flags dir1, dir2 and dir3. Each
 * row pairs a read-only path field with a button that opens a directory chooser. Each field starts
 * with the path already stored for its flag through SFileManager. The save action writes every
 * non-empty field back, updating LookupTables.commonFolders and replacing the stored watch-file
 * record for that flag, then hides the dialog. All three buttons share one DirectoryChooser and
 * open it over the owner stage.
 */
package dialog;

import com.renlato.LookupTables;
import com.renlato.pojo.WatchFile;
import dao.SFileManager;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.controlsfx.control.ButtonBar;
import org.controlsfx.control.action.AbstractAction;
import org.controlsfx.control.action.Action;
import org.controlsfx.dialog.Dialog;
import org.h2.util.StringUtils;

public class DirSettingsDialog extends Dialog{

    /**
     * Owner window for the directory chooser, taken from the constructor's ownerWindow.
     */
    private Stage stage;

	public DirSettingsDialog(final Object ownerWindow, String title) {
		super(ownerWindow, title);
		
		final DirectoryChooser chooser = new DirectoryChooser();
		// ownerWindow must be a Stage, or this cast throws ClassCastException before the dialog is
		// built.
		this.stage = (Stage)ownerWindow;
		AnchorPane pane = new AnchorPane();
		pane.getStylesheets().add("com/renlato/view/cell/Cell.css");
		pane.setPrefSize(400, 180);
		
		Text desc = new Text("设置常用目录提醒服务，请单击“下面按钮进行设置”。");
		desc.setFont(Font.font(null, 14));
		
		AnchorPane.setTopAnchor(desc, 10.0);
		AnchorPane.setLeftAnchor(desc, 10.0);
		pane.getChildren().add(desc);
		
		VBox box  = new VBox();
		box.setSpacing(5);
		
		HBox hbox1 = new HBox();
		hbox1.setSpacing(10);
		Text textDir1 = new Text("目录1");
		textDir1.setFont(Font.font(null, 14));
		final TextField txtDir1 = new TextField();
		txtDir1.setPromptText("目录路径");
		// Read-only so a path can only come from the chooser. The field shows the stored record's
		// path, or stays empty when findWatchFileByFlag returns null.
		txtDir1.setEditable(false);
		txtDir1.setPrefColumnCount(20);
		txtDir1.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
		txtDir1.setAlignment(Pos.CENTER_LEFT);
		WatchFile watchFile = SFileManager.getInstance().findWatchFileByFlag("dir1");
		txtDir1.setText(watchFile==null?"":watchFile.getFatherpath());
		IconButton btn1 = new IconButton("/com/renlato/img/dir_24px.png");
		btn1.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				configureChooser(chooser);
				File selectedDirectory = chooser.showDialog(stage);
				// showDialog returns null when the chooser is cancelled, which leaves the current
				// text unchanged.
				if(selectedDirectory!=null){
					txtDir1.setText(selectedDirectory.getAbsolutePath());
				}
			}
		});
		hbox1.getChildren().addAll(textDir1,txtDir1,btn1);
		box.getChildren().add(hbox1);

        // The second and third rows repeat the first, each with its own field and flag.
        HBox hbox2 = new HBox();
        hbox2.setSpacing(10);

        Text textDir2 = new Text("目录2");
        textDir2.setFont(Font.font(null, 14));
        final TextField txtDir2 = new TextField();
        txtDir2.setEditable(false);
        txtDir2.setPromptText("目录路径");
        txtDir2.setPrefColumnCount(20);
        txtDir2.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
        txtDir2.setAlignment(Pos.CENTER_LEFT);
        WatchFile watchFile2 = SFileManager.getInstance().findWatchFileByFlag("dir2");
        txtDir2.setText(watchFile2==null?"":watchFile2.getFatherpath());
        IconButton btn2 = new IconButton("/com/renlato/img/dir_24px.png");
        btn2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                configureChooser(chooser);
                File selectedDirectory = chooser.showDialog(stage);
                if(selectedDirectory!=null){
                    txtDir2.setText(selectedDirectory.getAbsolutePath());
                }
            }
        });
        hbox2.getChildren().addAll(textDir2,txtDir2,btn2);
        box.getChildren().add(hbox2);

        HBox hbox3 = new HBox();
        hbox3.setSpacing(10);

        Text textDir3 = new Text("目录3");
        textDir3.setFont(Font.font(null, 14));
        final TextField txtDir3 = new TextField();
        txtDir3.setEditable(false);
        txtDir3.setPromptText("目录路径");
        txtDir3.setPrefColumnCount(20);
        txtDir3.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
        txtDir3.setAlignment(Pos.CENTER_LEFT);
        WatchFile watchFile3 = SFileManager.getInstance().findWatchFileByFlag("dir3");
        txtDir3.setText(watchFile3==null?"":watchFile3.getFatherpath());
       
        IconButton btn3 = new IconButton("/com/renlato/img/dir_24px.png");
        btn3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                configureChooser(chooser);
                File selectedDirectory = chooser.showDialog(stage);
                if(selectedDirectory!=null){
                    txtDir3.setText(selectedDirectory.getAbsolutePath());
                }
            }
        });
        hbox3.getChildren().addAll(textDir3,txtDir3,btn3);
        box.getChildren().add(hbox3);
       
        
        
        
		AnchorPane.setTopAnchor(box, 50.0);
		AnchorPane.setLeftAnchor(box, 10.0);
	    pane.getChildren().add(box);
		
	    
		final Action okAction = new AbstractAction(" 保 存 ")  {
	 	      public void handle(ActionEvent ae) {
	 	    	 // A field left empty writes nothing, so whatever is stored for that flag stays as
	 	    	 // it is.
	 	    	 if(!StringUtils.isNullOrEmpty(txtDir3.getText()))
	 	    		savePath(txtDir3.getText(),"dir3");
	 	    	 if(!StringUtils.isNullOrEmpty(txtDir2.getText()))
	    	 		savePath(txtDir2.getText(),"dir2");
	 	    	 if(!StringUtils.isNullOrEmpty(txtDir1.getText()))
	    	 		savePath(txtDir1.getText(),"dir1");
	 	   
	 	    	 // The dialog closes after the writes. Stored values are read again only when a
	 	    	 // new dialog is constructed.
	 	    	 DirSettingsDialog.this.hide();
	 	      }
		};
		// OK_DONE lets the ControlsFX ButtonBar place this as the dialog's confirming button.
		ButtonBar.setType(okAction, ButtonBar.ButtonType.OK_DONE);
		this.setContent(pane);
		this.getActions().addAll(okAction);
	}

	
	/**
	 * Runs before each showDialog, so the chooser always opens in the user's home directory
	 * instead of the last folder picked.
	 */
	private void configureChooser(DirectoryChooser fileChooser) {
		fileChooser.setTitle("请选择目录");

		fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
	}
	
	/**
	 * Updates the in-memory map first, then deletes the record for the flag before inserting the
	 * new one. The insert array holds the path first and the flag second.
	 */
	private void savePath(String path,String flag){
		LookupTables.commonFolders.put(flag, path);
		SFileManager.getInstance().deleteWatchFile(flag);
		SFileManager.getInstance().insertWatchFile(new Object[]{path,flag});
	}
}
