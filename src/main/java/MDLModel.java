/*
 * Base class for model readers that load on a background thread and then answer queries about
 * frames, skins, vertices, triangles and texels. readModel stores the URL, frame and skin
 * selections and vertical shift, then starts a thread whose run calls the subclass's
 * readModelThread, sets the ready flag and notifies the tracker. setModelTracker must be called
 * before loading, because run, showStatus and debug all call the tracker. Helpers turn
 * little-endian stream bytes into ints and floats, and range checks print a message and may set
 * the shared error flag.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class MDLModel implements Runnable {
  
  /**
   * Thread running the current load; null before the first load and again after a load finishes.
   */
  private Thread modelLoader;
  /**
   * Set by the loader thread after readModelThread returns, and cleared when a load starts or is
   * stopped.
   */
  private boolean modelReady;
  static final int MDL_VER=6;
  private URL modelURL;
  private MDLModelTracker theBoss;
  /**
   * readModel does not clear this, so once a check sets it, it stays true until
   * setModelError(false) is called.
   */
  private boolean modelError;
  private int loadframes[];
  private int loadSkins[];
  private int shiftY;

  {
    modelReady=false;
    modelError=false;
  }

  public void setModelTracker(MDLModelTracker theBoss) {
    this.theBoss=theBoss;
  }

  /**
   * Joins the loaded and total frame counts with a slash, e.g. 12 loaded of 40 gives "12/40".
   */
  public String getFramesString() {
    return getNumberOfFrames()+"/"+getTotalFrames();
  }

  public String getSkinsString() {
    return getNumberOfSkins()+"/"+getTotalSkins();
  }

  public boolean getModelError() {
   return modelError;
  }

  public boolean getModelReady() {
    return modelReady;
  }

  public String getAuthorInfo() {
    return "Super class Copyright S.Q.Carter 1998";
  }

  public String getAuthorName() {
    return "unknown";
  }

  /**
   * Returns at once; completion is signalled through the tracker's modelReady call, not by this
   * method. The arrays are stored as given for the thread to read.
   */
  public void readModel(URL modelURL, int frames[], int loadSkins[], int shiftY) {
    // A load still running is stopped first, so it cannot mark this one ready.
    stopCall();
    modelReady=false;
    this.modelURL=modelURL;
    this.loadframes=frames;
    this.loadSkins=loadSkins;
    this.shiftY=shiftY;
    // The loader runs this object's run method, so the fields set just above are its input.
    modelLoader=new Thread(this,"MDLModelLoader");
    modelLoader.setPriority(Thread.MAX_PRIORITY);
    modelLoader.start();
  }

  public void stopCall() {
    if (modelLoader!=null && modelLoader.isAlive()) {
      modelLoader.stop();
      modelReady=false;
    }
  }

  /**
   * Ready is set before the tracker is told, so the tracker already sees getModelReady() as true.
   * If readModelThread throws, neither step happens and the flag stays false.
   */
  public void run() {
    readModelThread(modelURL, loadframes, loadSkins, shiftY);
    modelReady=true;
    theBoss.modelReady();
    // With the reference cleared, a later stopCall finds nothing to stop.
    modelLoader=null;
  }

  public int getYShift() {
    return shiftY;
  }

  abstract public int getCurrentSkinIndex();
  abstract public void setCurrentSkinIndex(int index);
  abstract public int getCurrentFrameIndex();
  abstract public void setCurrentFrameIndex(int index);
  abstract public int getNumberOfAnimationFrames(int start, int stop);
  abstract public int getTotalFrames();
  abstract public int getTotalSkins();

  abstract public void nextFrame();
  abstract public void lastFrame();
  abstract public void nextSkin();
  abstract public void lastSkin();

  abstract public String getFrameName();
  abstract public String getModelFormat();
  abstract public float getBoundingRadius();

  abstract public int getNumberOfSkins();
  abstract public int getSkinWidth();
  abstract public int getSkinHeight();
  abstract public int getNumberOfVertices();
  abstract public int getNumberOfTriangles();
  abstract public int getNumberOfFrames();

  abstract public byte getTexel(short u, short v);
  abstract public short getTriangleVertexIndex(int tri, int vert);

  abstract public float getVertexX(int vertex);
  abstract public float getVertexY(int vertex);
  abstract public float getVertexZ(int vertex);

  abstract public boolean getClockwiseCull();

  abstract public short getSkinVertexS(int skin, int vertex);
  abstract public short getSkinVertexT(int skin, int vertex);

  abstract public int getFrameDelayMillis();

  /**
   * Runs on the loader thread with the arguments stored by readModel; subclasses fill their data
   * here.
   */
  abstract protected void readModelThread(URL modFile, int frames[], int loadSkins[], int shiftY);

  protected void setModelError(boolean inBool) {
    modelError=inBool;
  }

  /**
   * Forwards to the tracker, so a NullPointerException follows if no tracker has been set.
   */
  protected void showStatus(String theStatus){
    theBoss.showStatus(theStatus);
  }

  protected void debug(String theDebug){
    theBoss.debugOut(theDebug);
  }

  protected void yield(){
      Thread.yield();
  }

  /**
   * Builds a big-endian int: byte 0 is most significant. Masking with 0xff stops sign extension,
   * e.g. {0,0,1,0xFF} gives 511, whereas an unmasked 0xFF would become -1 and set every upper bit.
   */
  protected int intFromFourBytes(byte fourBytes[]){
    int tempInt=0;
    tempInt|=(fourBytes[0] & 0xff)<<24;
    tempInt|=(fourBytes[1] & 0xff)<<16;
    tempInt|=(fourBytes[2] & 0xff)<<8;
    tempInt|=fourBytes[3] & 0xff;
    return tempInt;
  }

  /**
   * Reinterprets the assembled 32 bits as an IEEE 754 float.
   */
  protected float floatFromFourBytes(byte fourBytes[]){
    return Float.intBitsToFloat(intFromFourBytes(fourBytes));
  }

  // Stream data is little-endian, so the bytes are stored in reverse order
  protected int readInt(InputStream theStream) throws IOException {
    byte fourBytes[]=new byte[4];
    int i;
    for (i=0; i<4; i++){
      // The first byte read lands in the least significant slot, e.g. stream bytes 01 00 00 00
      // give 1. At end of stream read returns -1, which casts to 0xFF, so no exception is raised.
      fourBytes[3-i]=(byte)theStream.read();
    }
    return intFromFourBytes(fourBytes);
  }

  /**
   * Same byte reversal as readInt, then the bits are read as a float.
   */
  protected float readFloat(InputStream theStream) throws IOException {
    byte fourBytes[]=new byte[4];
    int i;
    for (i=0; i<4; i++){
      fourBytes[3-i]=(byte)theStream.read();
    }
    return floatFromFourBytes(fourBytes);
  }

  /**
   * Returns true for any negative value; only a fatal check sets modelError. NaN and -0.0f compare
   * as not below zero, so neither is flagged.
   */
  protected boolean checkNeg(boolean fatalErr, float whatToCheck, String whatName) {
    if (whatToCheck<0.0f) {
      if (fatalErr){
        modelError=true;
        System.out.println("MDLView: Error "+whatName+" is negative");
        System.out.println("       loading will continue but rendering will not be possible");
      }
      else {
        System.out.println("MDLView: Warning... "+whatName+" is negative");
      }
      return true;
    }
    return false;
  }

  /**
   * Tests only values above 32767, setting modelError and returning true when one is found.
   */
  protected boolean checkShort(int whatToCheck, String whatName) {
    if (whatToCheck>Short.MAX_VALUE) {
      modelError=true;
      System.out.println("MDLView: Error "+whatName+" greater than "+Short.MAX_VALUE);
      System.out.println("       loading may continue but rendering will not be possible");
      return true;
    }
    return false;
  }
}
