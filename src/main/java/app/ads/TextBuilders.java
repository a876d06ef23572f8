package app.ads;

public abstract class TextBuilders {
    /**
     * Returns a new StringBuilder that already holds head. A null head appends the text "null".
     */
    public static StringBuilder newStringBuilder(String head) {
        return new StringBuilder().append(head);
    }
}
