package com.nabinbhandari.lam;

import com.nabinbhandari.lam.Messi.MainController;

import javafx.stage.Stage;

/**
 * Test helper: the one desktop program of this test JVM, started as Main starts it (its
 * ChatManager holds ports 4444 and 4445).
 */
public final class DesktopApp {
    private static Main main;

    private DesktopApp() {}

    public static synchronized Main main() throws Exception {
        if (main == null) {
            main = Fx.call(() -> {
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
