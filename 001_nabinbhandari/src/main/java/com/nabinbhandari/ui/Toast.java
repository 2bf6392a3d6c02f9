package com.nabinbhandari.ui;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.stage.Popup;
import javafx.util.Duration;

/**
 * A short message in a popup over its owner node, faded out after the given time. It may be used
 * from any thread: showing, hiding and fading run on the FX thread through {@link ToastTask}.
 */
public class Toast {

    final Popup popup = new Popup();
    final Node owner;
    private final Label label = new Label();

    public Toast(Node owner) {
        this.owner = owner;
        label.setStyle("-fx-background-color: rgba(40, 40, 40, 0.85); -fx-background-radius: 6;"
                + " -fx-padding: 8 14 8 14;");
        label.setTextFill(Color.WHITE);
        popup.getContent().add(label);
    }

    /**
     * Shows the message at once.
     */
    public Toast(Node owner, String message, long millis) {
        this(owner);
        show(message, millis);
    }

    /**
     * Colours the text; it may come after the toast is shown.
     */
    public Toast withColor(Color color) {
        label.setTextFill(color);
        return this;
    }

    public void show(String message, long millis) {
        // The owner's bounds are read on the FX thread, which may be laying it out meanwhile.
        Platform.runLater(() -> {
            label.setText(message);
            Bounds bounds = owner.localToScreen(owner.getBoundsInLocal());
            if (bounds != null) {
                popup.setX(bounds.getMinX() + 10);
                popup.setY(bounds.getMaxY() - 50);
            }
        });
        Platform.runLater(new ToastTask(this, true));
        new Thread(new ToastTask(this, millis)).start();
    }

    void fadeOut() {
        final FadeTransition fade = new FadeTransition(Duration.millis(500), label);
        fade.setToValue(0);
        fade.setOnFinished(event -> new ToastTask(this, false).run());
        Platform.runLater(fade::play);
    }
}
