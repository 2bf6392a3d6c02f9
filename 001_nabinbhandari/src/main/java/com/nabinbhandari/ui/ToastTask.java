/*
 * Does one step of a toast: the timed form waits and then fades it out, and the other shows or
 * hides its popup.
 */
package com.nabinbhandari.ui;

class ToastTask implements Runnable {

    final Toast toast;
    private boolean timed;
    private long duration;
    private boolean showing;

    ToastTask(Toast toast, boolean showing) {
        this.toast = toast;
        this.showing = showing;
    }

    ToastTask(Toast toast, long time) {
        this.toast = toast;
        timed = true;
        duration = time;
    }

    @Override
    public void run() {
        if (timed) {
            // Blocks the running thread for the whole duration, such as 1000 ms; an interrupt just
            // ends the wait early, and the fade still runs.
            try {
                Thread.sleep(duration);
            } catch (InterruptedException e) {}
            toast.fadeOut();
        }
        else if (showing)
            toast.popup.show(toast.owner.getScene().getWindow());
        else
            toast.popup.hide();
    }
}
