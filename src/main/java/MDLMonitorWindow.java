/*
 * AWT window that shows model and renderer figures, polled by a background thread about every 95
 * ms while it is visible. The constructor stacks labels in one column above a Dismiss button, then
 * packs and shows the window. The overridden show starts the polling thread. Until the model
 * reports ready, the labels keep their placeholder text. Pressing the button hides the window, and
 * the loop ends at its next visibility check.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

public class MDLMonitorWindow extends Frame implements Runnable {

  MDLViewCanvas myCanvas;
  MDLModel myModel;
  /**
   * Base for fixed deadlines: each tick adds 95 ms to it, so time spent updating labels does not
   * add drift.
   */
  long startTime;
  Thread monitorThread;

  /**
   * Its wide blank text sets the preferred column width; GridLayout sizes every cell to the widest
   * child.
   */
  final Label padding;

  /**
   * These static controls are replaced by each new window, so all instances share the latest ones.
   */
  static Button okBut;

  static Panel okPan,textPan;

  static Label modelLabel;
  Label frames, skins, others;
  static Label canvasLabel;
  Label frameTime, currentFrame, currentSkin, angles, zoom, shifty;


  {
    padding=new Label("                                                                                                            ");
  }

  {
    setForeground(Color.black);
    startTime=System.currentTimeMillis();
  }

  public MDLMonitorWindow(MDLViewCanvas theCanvas, MDLModel theModel, String modName) {
    myCanvas=theCanvas;
    myModel=theModel;
    this.setTitle("MDLView Monitor: "+modName);
    this.setLayout(new BorderLayout());

    okBut=new Button("Dismiss");
    okPan=new Panel();
    textPan=new Panel();
    // Zero rows means any number of rows in one column, filled in the order the labels are added.
    textPan.setLayout(new GridLayout(0,1));
    okPan.add(okBut);

    modelLabel=new Label("MODEL INFO:");
    frames=new Label("Frames loaded: ??");
    skins=new Label("Skins loaded: ??");
    others=new Label("Vertices: ??  Triangles: ??");

    canvasLabel=new Label("RENDERER INFO:");
    frameTime=new Label("Rendertime: ??ms");
    currentFrame=new Label("Frame: ?,?,?");
    currentSkin=new Label("Skin: ?");
    angles=new Label("Angles Y: ?, X: ?");
    zoom=new Label("Zoom: ?");

    shifty=new Label("Vertical shift: ??");

    textPan.add(padding);
    textPan.add(modelLabel);
    textPan.add(frames);
    textPan.add(skins);
    textPan.add(others);

    textPan.add(canvasLabel);
    textPan.add(frameTime);
    textPan.add(currentFrame);
    textPan.add(currentSkin);
    textPan.add(angles);
    textPan.add(zoom);

    textPan.add(shifty);

    this.add("Center",textPan);
    this.add("South",okPan);
    this.pack();
    // This calls the override below, so building the window also starts the polling thread.
    this.show();
  }

  final public String getAuthorInfo() {
    return "Copyright Sam Quinn Carter 1998";
  }

  /**
   * Each call starts a further polling thread, which runs until the window is hidden.
   */
  public void show() {
    super.show();
    monitorThread=new Thread(this);
    monitorThread.start();
  }

  public void run() {
    while (this.isVisible()) {
      try {
        // The model's getters are read only after loading has finished.
        if (myModel.getModelReady()) {
          frames.setText("Frames loaded: "+myModel.getFramesString());
          skins.setText("Skins loaded: "+myModel.getSkinsString());
          others.setText("Vertices: "+myModel.getNumberOfVertices()+" Triangles: "+myModel.getNumberOfTriangles());

          frameTime.setText("Rendertime: "+myCanvas.getFrameTime()+"ms");
          currentFrame.setText("Frame: "+myCanvas.getFrameNumber()+", "+myCanvas.getFrameName());
          currentSkin.setText("Skin: "+myModel.getCurrentSkinIndex());
          angles.setText("Angles Y: "+myCanvas.getTheta()+", X: "+myCanvas.getPhi());
          zoom.setText("Zoom: "+myCanvas.getZoom());

          shifty.setText("Vertical shift: "+myModel.getYShift());
        }
        // Example: with a deadline of T+95 and the current time T+30, the thread sleeps 65 ms.
        // When it is behind, max clamps to 0, because Thread.sleep rejects negative values.
        startTime+=95L;
        repaint();
        Thread.sleep(Math.max(0,startTime-System.currentTimeMillis()));
      }
      catch (InterruptedException whyDoWeNeedThis){
        break;
      }
    }
  }

  /**
   * Any button event hides the window and returns true to mark it handled. Other events return
   * false so they pass on.
   */
  public boolean action(Event event, Object anObject){
    if (event.target instanceof Button) {
      hide();
      return true;
    }
    return false;
  }
}
