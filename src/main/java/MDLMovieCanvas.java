/*
 * Stores a fixed series of pre-composited frame images, each with its own delay, and plays them in
 * a loop on a background thread. setNumberOfFrames must come before addFrame, because it allocates
 * the frame and delay arrays that addFrame fills by index. Each frame is drawn onto a canvas-sized
 * image over either a background image or the background colour. startAnimation and stopAnimation
 * drive the loop through the shared volatile isAnimated flag.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class MDLMovieCanvas extends Canvas implements  Runnable {

  long startTime;
  /**
   * Per-frame delay in milliseconds used by the two-argument addFrame; stays at 100 unless
   * setDelayTime gets a value under 1000.
   */
  int delayTime=100;
  int currentFrame;
  Image[] frames;
  Image bImage;
  boolean haveBImage=false;
  int[] delays;
  volatile Thread aniThread;
  int height,width;
  Dimension mySize;
  volatile boolean isAnimated=false;
  int num_frames;

  public String message="Generating Images";

  public MDLMovieCanvas(Dimension d) {
    height=d.height;
    width=d.width;
    mySize=d;
    // One-slot arrays let update test frames[0] before setNumberOfFrames is called, so the message
    // shows instead of an index error.
    frames=new Image[1];
    delays=new int[1];
  }

  public void setNumberOfFrames(int f) {
    frames=new Image[f];
    delays=new int[f];
    num_frames=f;
  }

  public void setDelayTime(int delay) {
    if (delay<1000) delayTime=delay;
  }

  public void setBackgroundImage(Image im){
    haveBImage=true;
    bImage=im;
  }

  /**
   * Unlike the two-argument form, this one takes the frame's delay from the caller and draws at
   * once through getGraphics instead of queuing a repaint.
   */
  public void addFrame(Image im,int delay,int f) {
    delays[f]=delay;
    //draw image onto banner
    Image banner=createImage(width,height);
    Graphics ib=banner.getGraphics();
    if (haveBImage){
      ib.drawImage(bImage,0,0,width,height,this);
    }
    else {
      ib.setColor(getBackground());
      ib.fillRect(0,0,width,height);
    }
    // The frame image is scaled to the canvas size and drawn over the background, so it should
    // carry transparency to let the background show through.
    ib.drawImage(im,0,0,width,height,this);
    frames[f]=banner;
    currentFrame=f;
    update(this.getGraphics());
  }

  public void addFrame(Image im,int f) {
    delays[f]=delayTime;
    //draw image onto banner
    Image banner=createImage(width,height);
    Graphics ib=banner.getGraphics();
    if (haveBImage){
      ib.drawImage(bImage,0,0,width,height,this);
    }
    else {
      ib.setColor(getBackground());
      ib.fillRect(0,0,width,height);
    }
    ib.drawImage(im,0,0,width,height,this);
    frames[f]=banner;
    currentFrame=f;
    repaint();
  }

  public Dimension getMinimumSize() {return mySize;}
  public Dimension getPreferredSize() {return mySize;}


  public void paint(Graphics g) {
    update(g);
  }

  /**
   * Overridden without clearing first, so frames replace each other without flicker; until the
   * current frame exists, the message text is drawn at (10,10).
   */
  public void update(Graphics g) {
    if (frames[currentFrame] !=null)
      g.drawImage(frames[currentFrame],0,0,width,height,this);
    else g.drawString(message,10,10);
  }


  public boolean isAnimated() { return isAnimated; }

  public void startAnimation() {
    if (!isAnimated) {
      isAnimated=true;
      startTime=System.currentTimeMillis();
      aniThread=new Thread(this,"animateThread");
      aniThread.start();
    }
  }

  /**
   * The thread exits after its current sleep, as does one that a restart has replaced.
   */
  public void stopAnimation() { isAnimated=false; }

  /**
   * Loops only while the flag is set and this thread is still the current aniThread. The modulo
   * wraps the index, so with 20 frames it goes 19 to 0.
   */
  public void run(){
    while (isAnimated && aniThread==Thread.currentThread()) {
      Thread.yield();
      currentFrame+=1;
      currentFrame=currentFrame%num_frames;
      Graphics g=this.getGraphics();
      update(g);
      g.dispose();
      // Drawn off the event thread, so the display is flushed here rather than when AWT next does.
      getToolkit().sync();
      try {
        // startTime advances by each frame's delay instead of restarting from now, so drawing time
        // is absorbed. With a 100 ms delay and 30 ms spent drawing, the thread sleeps 70 ms, and a
        // late frame sleeps 0.
        startTime+=delays[currentFrame];
        Thread.sleep(Math.max(0,startTime-System.currentTimeMillis()));
      } catch (InterruptedException e) {System.out.println("Interupted animation thread");}
    }
  }

  public int getFrameNumber() {return currentFrame;}

  public static final String getAuthorInfo() {
    return "Copyright J.Q.Sample 1998";
  }
}
