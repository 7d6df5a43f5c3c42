/**
 * Plain holder for skin pixel data with a group flag, a picture count and a float array named
 * time.
 */
public class MDLSkinGroup {
  boolean isGroup;
  int numPics;
  byte[][][] pixelData;
  float[] time;
}
