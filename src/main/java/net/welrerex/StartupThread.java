package net.welrerex;

// Shows the startup image for a short pause, then hands the screen to its listener on the main thread
class StartupThread extends Thread {

    private static final long STARTUP_PAUSE_MILLIS = 1500;

    private final MainActivity activity;
    private final StartupListener listener;

    StartupThread(MainActivity activity, StartupListener listener) {
        super("StartupThread");
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(STARTUP_PAUSE_MILLIS);
        } catch (InterruptedException e) {
            return;
        }
        activity.runOnUiThread(listener);
    }
}
