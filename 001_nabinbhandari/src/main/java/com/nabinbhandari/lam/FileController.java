/*
 * Keeps one shared list of file transfers for a ListView and is the listener that senders and
 * receivers report to. Callbacks that change the list or open dialogs post small Runnable classes
 * with Platform.runLater, so the work runs on the JavaFX thread, and each list change ends in
 * refresh, which rebuilds the view through ListSetup. init must run before any callback that uses
 * listView. The last upload and save folders are kept in user preferences and default to the home
 * directory.
 */
package com.nabinbhandari.lam;

import com.nabinbhandari.ui.Toast;
import com.nabinbhandari.lam.modules.UsersFinder;
import com.nabinbhandari.lam.modules.User;
import com.nabinbhandari.lam.modules.fileutils.FileItem;
import com.nabinbhandari.lam.modules.fileutils.FileRequest;
import com.nabinbhandari.lam.modules.fileutils.Receiver;
import com.nabinbhandari.lam.modules.fileutils.Sender;
import com.nabinbhandari.lam.modules.fileutils.Transfer;
import com.nabinbhandari.lam.modules.fileutils.TransferListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.paint.Color;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;

public class FileController implements TransferListener {

    /**
     * Per-user preferences node for this package, holding defaultUploadPath and defaultSavePath.
     */
    private static final Preferences prefs = Preferences.userNodeForPackage(FileController.class);

    private static File uploadDir = new File(prefs.get("defaultUploadPath", System.getProperty("user.home")));

    public static File saveDir = new File(prefs.get("defaultSavePath", System.getProperty("user.home")));

    /**
     * Eager singleton; the constructor is private, so getInstance is the way in.
     */
    private static final FileController instance = new FileController();

    ListView listView;
    /**
     * Backs the ListView and is changed on the JavaFX thread by AddTransfer, RemoveTransfer and
     * the request buttons.
     */
    final ObservableList transfers = FXCollections.observableArrayList();
    UsersFinder usersFinder;

    private FileController() {}

    public static FileController getInstance() {
        return instance;
    }

    public void init(ListView listView, UsersFinder usersFinder) {
        this.listView = listView;
        this.usersFinder = usersFinder;
        listView.setItems(transfers);
        // Each call adds one more selection listener, so a second init would open a selected
        // transfer twice.
        listView.getSelectionModel().selectedItemProperty().addListener(
                new SelectionListener(this));
    }

    public void sendFiles(User sharer, Window window) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialDirectory(uploadDir);
        List<File> files = fileChooser.showOpenMultipleDialog(window);
        if (files == null || files.isEmpty())
            return;
        // The folder of the first chosen file becomes the next starting folder: picking
        // /home/u/a.txt and /home/u/b.txt stores /home/u, saved at once.
        uploadDir = files.get(0).getParentFile();
        prefs.put("defaultUploadPath", uploadDir.getPath());
        List<FileItem> fileItems = new ArrayList<>();

        boolean error = false;
        StringBuilder message = new StringBuilder();
        // A file that cannot be wrapped is left out and its message appended, and the rest are
        // still sent.
        for (File file : files) {
            try {
                fileItems.add(new FileItem(file));
            } catch (IOException e) {
                error = true;
                message.append(e.getMessage());
            }
        }

        if (error)
            System.out.println(message.toString());

        // The sender is queued for the list and started right away, so it can start before it
        // shows up there.
        Sender sender = new Sender(sharer.ipAddress, fileItems, this);
        onTransfer(sender);
        sender.start();
    }

    final boolean ensureSaveFolder() {
        // With saveDir /home/u this gives /home/u/Local Area Messenger; mkdirs also makes missing
        // parents.
        File dir = new File(saveDir.getPath() +
                File.separator + "Local Area Messenger");
        return dir.exists() || dir.mkdirs();
    }

    /**
     * TransferListener methods.
     */
    @Override
    public void onRequest(FileRequest fileRequest, Receiver requester) {
        // Posted to the JavaFX thread because it opens a dialog; the answer comes later from
        // RequestButtonHandler.
        Platform.runLater(new RequestDialog(this, requester, fileRequest));
    }

    @Override
    public void onFinished(boolean send, File directory) {
        // With send true and a folder named docs the toast reads "Sending docs completed." for
        // 1000 ms, and a null folder gives "Sending failed!".
        String message;
        if (directory == null) {
            // a null file means the transfer failed
            message = (send ? "Sending " : "Receiving ") + "failed!";
        } else {
            message = (send ? "Sending " : "Receiving ") + directory.getName() +
                    " completed.";
        }
        new Toast(listView.getParent()).show(message, 1000);
    }

    @Override
    public void onRejected(FileRequest fileRequest) {
        // Shows the rejected items through Arrays.toString, in orange, for 2000 ms.
        String message = "Rejected by the receiver: " + Arrays.toString
                (fileRequest.fileItems.toArray());
        new Toast(listView.getParent()).withColor(Color.ORANGE).show(message, 2000);
    }

    @Override
    public void onTransfer(Transfer transfer) {
        Platform.runLater(new AddTransfer(this, transfer));
    }

    @Override
    public void refresh() {
        // The rebuild runs on the JavaFX thread after any task already queued there.
        Platform.runLater(new ListSetup(this));
    }

    public void removeTransfer(Transfer transfer) {
        Platform.runLater(new RemoveTransfer(this, transfer));
    }

    public static void chooseSaveDir() {
        // The old folder is offered as the start only if it still exists; cancelling keeps it, and
        // the preference is written either way.
        DirectoryChooser directoryChooser = new DirectoryChooser();
        if (saveDir.exists())
            directoryChooser.setInitialDirectory(saveDir);
        File dir = directoryChooser.showDialog(new Stage());
        if (dir != null)
            saveDir = dir;
        prefs.put("defaultSavePath", saveDir.getPath());
    }
}
