/**
 * Vertex record: a light-normal index byte and three float coordinates.
 */
public class MDLFrameVertex {
  byte lightNormalIndex;
  float X, Y, Z;
}
