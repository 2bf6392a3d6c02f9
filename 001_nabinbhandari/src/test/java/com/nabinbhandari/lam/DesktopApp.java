package com.nabinbhandari.lam;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Test helper: the one desktop program of this test JVM, started as Main starts it (its
 * ChatManager holds ports 4444 and 4445).
 */
public final class DesktopApp {
    private static Main main;
    /** Texts of every toast the program has shown, caught as their popups open. */
    static final Set<String> toasts = ConcurrentHashMap.newKeySet();

    private DesktopApp() {}

    public static synchronized Main main() throws Exception {
        if (main == null) {
            main = Fx.call(() -> {
                Window.getWindows().addListener((ListChangeListener<Window>) change -> {
                    while (change.next())
                        for (Window window : change.getAddedSubList())
                            if (window instanceof Popup && ((Popup) window).getContent().get(0) instanceof Label)
                                toasts.add(((Label) ((Popup) window).getContent().get(0)).getText());
                });
                Main app = new Main();
                app.start(new Stage());
                return app;
            });
            Thread.sleep(500);
        }
        return main;
    }

    public static Stage stage() throws Exception {
        return main().primaryStage;
    }
}
