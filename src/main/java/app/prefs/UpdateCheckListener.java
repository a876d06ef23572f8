package app.prefs;

/**
 * Told when the update check is over and the screen may go on.
 */
public interface UpdateCheckListener {
    void onCheckFinished();
}
