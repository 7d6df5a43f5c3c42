/**
 * Plain holder for a facesFront flag and a three-element short array that is allocated when the
 * object is created.
 */
public class MDLTriangle {
    boolean facesFront;
    short verts[] = new short[3];
}
