/*
 * Ends the whole JVM with status zero when the window it is set on asks to close.
 */
package com.nabinbhandari.lam;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

class ExitOnClose implements EventHandler<WindowEvent> {

    final Main app;

    ExitOnClose(Main app) {
        this.app = app;
    }

    @Override public void handle(WindowEvent windowEvent) {
        System.exit(0);
    }
}
