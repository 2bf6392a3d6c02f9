/*
 * Maps the presence choice box's new selected index to the same position in controller.presences
 * and applies that presence through the presence service.
 */
package com.nabinbhandari.lam.controllers;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

class PresenceChangeListener implements ChangeListener<Number> {
    final MainController controller;

    PresenceChangeListener(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void changed(ObservableValue observable, Number oldValue, Number newValue) {
        controller.presenceService.setPresence(controller.presences.get(newValue.intValue()));
    }
}
