package geometry;

public abstract class Geometry {

    /** (a − b) · c + d: one term of a dot product or squared distance, accumulated onto d. */
    public static float projection(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
