package geometry;

/**
 * Horizontal counterpart of {@link app.canvas.CanvasTranslator}: the offset that centres content of
 * size × scale in the available width, shifted by offset.
 */
public abstract class ArcScaleCalculator {

    public static float centerOffset(float scale, float size, float available, float divisor, float offset) {
        return (available - scale * size) / divisor + offset;
    }
}
