/*
 * Lazily creates one shared instance on the first getInstance call and holds a single string set
 * through setValue.
 */
package app.ads;

public class AppState {
    public static AppState instance = null;
    public String value;

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
