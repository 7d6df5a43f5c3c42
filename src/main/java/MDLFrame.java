/**
 * Frame record holding min and max vertices, a group flag, times and simple frames.
 */
public class MDLFrame {
  MDLFrameVertex min,max;
  boolean isGroup;
  int num_SimpleFrames;
  float time[];
  MDLSimpleFrame simple_Frames[];

  {
    min=new MDLFrameVertex();
    max=new MDLFrameVertex();
  }
}
