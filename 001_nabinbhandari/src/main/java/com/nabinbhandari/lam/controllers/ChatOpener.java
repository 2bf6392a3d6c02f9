/*
 * Fills the chat area on the FX thread from controller.currentChat: it shows the controls, name,
 * status and messages, then leaves the input empty and focused.
 */
package com.nabinbhandari.lam.controllers;

class ChatOpener implements Runnable {
    final MainController controller;

    ChatOpener(MainController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Needs currentChat already set; selectChat sets it and then queues this.
        controller.setChatControlsVisible(true);
        controller.nameLabel.setText(controller.currentChat.getName() + " ");
        controller.status1.setText(controller.currentChat.getStatus());
        // Comes before updateChatsTab, so the tab count is taken after showMessages clears this
        // chat's unread messages.
        controller.showMessages();
        controller.updateChatsTab();
        controller.messageToBeSent.clear();
        controller.messageToBeSent.requestFocus();
    }
}
