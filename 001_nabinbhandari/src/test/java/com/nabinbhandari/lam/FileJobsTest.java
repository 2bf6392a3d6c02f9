package com.nabinbhandari.lam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nabinbhandari.lam.modules.fileutils.FileItem;
import com.nabinbhandari.lam.modules.fileutils.Sender;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.Test;

/**
 * Files sent by a FileController-driven Sender to the program's own file server on 127.0.0.1,
 * answered through the program's request dialog.
 */
public class FileJobsTest {

    /**
     * Fills the file with i × 31 cut to a byte: 0, 31, 62 and so on, wrapping every 256 values.
     * The bytes vary, so a shifted or truncated copy does not compare equal.
     */
    static File file(String name, int size) throws Exception {
        File dir = Files.createTempDirectory("lam-send").toFile();
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static Sender send(File file) throws Exception {
        List<FileItem> items = new ArrayList<>();
        items.add(new FileItem(file));
        Sender sender = new Sender("127.0.0.1", items,
                FileController.getInstance());
        // Registered before start() so the task is already listed when the transfer reports
        // progress.
        FileController.getInstance().onTransfer(sender);
        sender.start();
        return sender;
    }

    /**
     * Fires the button whose text matches exactly; if none matches, nothing is fired and the wait
     * below fails.
     */
    static void answer(String button) throws Exception {
        Stage dialog = ChatJobsTest.stage("Incoming File Request");
        Fx.call(() -> {
            for (Node node : dialog.getScene().getRoot().lookupAll(".button"))
                if (button.equals(((Button) node).getText())) ((Button) node).fire();
            return null;
        });
        // The next request's dialog must not be taken for this one.
        assertTrue(Fx.waitFor(() -> !dialog.isShowing(), 3000));
    }

    @Test
    public void acceptedFileArrivesWholeAndTasksShowIt() throws Exception {
        DesktopApp.main();
        // The shared program keeps earlier tasks, so the list is cleared to make the count below
        // exact.
        Fx.call(() -> { FileController.getInstance().transfers.clear(); return null; });
        // Deleting both names means the first copy is saved as report.bin and the second as "new
        // report.bin".
        for (String name : new String[]{"report.bin", "new report.bin"})
            Files.deleteIfExists(new File(FileController.saveDir, "Local Area Messenger/" + name).toPath());
        File file = file("report.bin", 300000);
        Sender sender = send(file);
        Stage dialog = ChatJobsTest.stage("Incoming File Request");
        // 300000 bytes / 1048576 = 0.286, shown as "0.29 MB".
        assertEquals("Do you want to receive a file? Name: report.bin, Size: 0.29 MB from 127.0.0.1",
                Fx.call(() -> ((DialogPane) dialog.getScene().getRoot()).getContentText()));
        answer("Accept");

        File saved = new File(FileController.saveDir, "Local Area Messenger/report.bin");
        assertTrue(Fx.waitFor(() -> ChatJobsTest.toastShows("Receiving report.bin completed."), 10000));
        assertTrue(Fx.waitFor(() -> sender.isFinished(), 5000));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));

        ListView<?> tasks = ChatJobsTest.node("#tasksListView");
        // The test expects two completed tasks, one of them the registered Sender. Hidden cells
        // and cells with no item are skipped, because the list keeps spare cells.
        assertTrue(Fx.waitFor(() -> {
            int completed = 0;
            for (Node node : tasks.lookupAll(".list-cell"))
                if (node.isVisible() && ((ListCell<?>) node).getItem() != null
                        && "Completed".equals(((Label) node.lookup("#statusLabel")).getText()))
                    completed++;
            return completed == 2 && tasks.getItems().size() == 2;
        }, 5000));
        assertEquals("127.0.0.1 - report.bin", Fx.call(() -> ((Label) tasks.lookup("#nameLabel")).getText()));
        // Both sides of the fraction use the same rounding: 300000 bytes gives 0.29MB.
        assertEquals("0.29MB/0.29MB", Fx.call(() -> ((Label) tasks.lookup("#fractionLabel")).getText()));

        // Selecting a task hands its folder to the desktop's opener; with none here, the error is
        // printed and the list refreshes, which clears the selection.
        Fx.call(() -> { tasks.getSelectionModel().select(0); return null; });
        assertTrue(Fx.waitFor(() -> tasks.getSelectionModel().getSelectedIndex() == -1, 10000));

        // Closing one task leaves one row, and the reused cell must go blank.
        Fx.call(() -> { ((Button) tasks.lookup("#closeButton")).fire(); return null; });
        assertTrue(Fx.waitFor(() -> tasks.getItems().size() == 1, 3000));
        assertTrue(ChatJobsTest.emptiedCellBlank(tasks));

        // A second copy is saved under a new name.
        send(file);
        answer("Accept");
        assertTrue(Fx.waitFor(() -> ChatJobsTest.toastShows("Receiving new report.bin completed."), 10000));
    }

    @Test
    public void rejectedRequestTellsTheSender() throws Exception {
        DesktopApp.main();
        Sender sender = send(file("secret.txt", 10));
        answer("Reject");
        assertTrue(Fx.waitFor(() -> ChatJobsTest.toastShows("Rejected by the receiver: [secret.txt]"), 5000));
        // The status is read once the toast has shown, with no further wait.
        assertEquals("Rejected", sender.getStatusText());

        // A save folder that can't be made rejects the request.
        File saveDir = FileController.saveDir;
        // saveDir is static and shared by every test in this JVM, which is why the finally block
        // restores it.
        FileController.saveDir = new File("/proc/lam");
        try {
            Sender refused = send(file("other.txt", 10));
            answer("Accept");
            assertTrue(Fx.waitFor(() -> ChatJobsTest.toastShows("Cannot write file."), 5000));
            assertTrue(Fx.waitFor(() -> "Rejected".equals(refused.getStatusText()), 5000));
        } finally {
            FileController.saveDir = saveDir;
        }
    }
}
