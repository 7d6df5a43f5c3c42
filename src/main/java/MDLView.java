import java.awt.Event;
import java.awt.Frame;

/**
 * The interactive viewer: MDLViewCanvas's render thread shows the model live, the mouse turns it
 * and the keys drive it. The parameters and the setup are MDLMovie's, less the movie; MODE,
 * FCOLOUR, ROTATE and ANIMATE are the canvas's own.
 */
public class MDLView extends MDLMovie {

  final static int movieLive=0;

  mailtoLabel mailto;
  int lastX,lastY;

  public void init() {
    super.init();
    // The model is shown live, so the movie canvas stays out of the layout.
    remove(mdlMovieCanvas);
    mailto=new mailtoLabel(getAppletContext(),"MDLView by J.Q.Sample","jqs@mail.example");
    add("South",mailto);
    // The label measures its text as it paints, so it paints once before it is laid out.
    mailto.paint(mailto.getGraphics());
  }

  public void start() {
    if (!initialised) {
      super.start();
      if (mdlMovieCanvas.haveBImage) mdlViewCanvas.setBackgroundImage(mdlMovieCanvas.bImage);

      String mode=getParameter("MODE");
      if (mode !=null) {
	try {
	  mdlViewCanvas.setMode(mode);
	}
	catch (BadModeException e) {
	  System.out.println("MDLView: Bad render mode: "+e.getMessage());
	}
      }

      String fcolour=getParameter("FCOLOUR");
      // Lines and hidden line faces are black when FCOLOUR is absent, as the background is white.
      if (fcolour ==null) fcolour="#000000";
      mdlViewCanvas.setForegroundColour(fcolour);

      String rotate=getParameter("ROTATE");
      if (rotate !=null) {
	try {
	  mdlViewCanvas.setRotating(Integer.decode(rotate).intValue());
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Bad ROTATE value: "+rotate);
	}
      }

      add("Center",mdlViewCanvas);
      validate();
      mdlViewCanvas.initialiseGraphics();
      initialised=true;
    }
    mdlViewCanvas.start();
  }

  public void stop() {
    super.stop();
    mdlViewCanvas.stop();
  }

  /**
   * Not a movie: the frames that LOADFRAMES names all load, every one when it is absent.
   */
  int getMovieType() {
    return movieLive;
  }

  public void modelReady() {
    showStatus("MDLView: Model read");
    debugOut("MDLView: Model read");
    mdlViewCanvas.modelReady();
    // The animation steps through the model's frames, so it starts only once they are read.
    String animate=getParameter("ANIMATE");
    if (animate !=null) mdlViewCanvas.startAnimated(animate.equalsIgnoreCase("true"));
  }

  public String getAppletInfo() {
    return "MDLView v"+(Version/100)+"."+(Version%100)+
      ": An Applet by J.Q.Sample to View Model Files";
  }

  public String[][] getParameterInfo() {
    String[][] movieInfo=super.getParameterInfo();
    String[][] viewInfo={
      {"MODE","String","Render mode: 'TEXTUREMAPPED', 'WIREFRAME' or 'HIDDENLINE'"},
      {"FCOLOUR","hex number","Colour of lines and hidden line faces eg #000000"},
      {"ROTATE","int","Degrees the model turns about the vertical each step"},
      {"ANIMATE","boolean","'true' starts the model's animation"},
    };
    String[][] pinfo=new String[movieInfo.length-2+viewInfo.length][];
    int p=0;
    // MOVIETYPE and DELAYTIME are the movie's alone.
    for (int i=0;i<movieInfo.length;i++) {
      if (!movieInfo[i][0].equals("MOVIETYPE") && !movieInfo[i][0].equals("DELAYTIME"))
	pinfo[p++]=movieInfo[i];
    }
    System.arraycopy(viewInfo,0,pinfo,p,viewInfo.length);
    return pinfo;
  }

  public boolean mouseDown(Event evt, int x, int y){
    lastX=x;
    lastY=y;
    return true;
  }

  /**
   * Turns the model a degree a pixel: about the vertical with the horizontal movement, about the
   * left/right axis with the vertical movement.
   */
  public boolean mouseDrag(Event evt, int x, int y){
    mdlViewCanvas.rotateZ(x-lastX);
    mdlViewCanvas.rotateY(y-lastY);
    lastX=x;
    lastY=y;
    return true;
  }

  public boolean keyDown(Event evt, int key){
    if (!myModel.getModelReady()) return false;
    switch (key) {
    case 'm': mdlViewCanvas.nextRenderMode(); break;
    case 'f': mdlViewCanvas.nextSimpleFrame(); break;
    case 'F': mdlViewCanvas.lastSimpleFrame(); break;
    case 's': mdlViewCanvas.nextSkin(); break;
    case 'S': mdlViewCanvas.lastSkin(); break;
    case 'a': mdlViewCanvas.startAnimated(!mdlViewCanvas.isAnimated); break;
    case 'r': mdlViewCanvas.setRotating(!mdlViewCanvas.rotating); break;
    case '+': mdlViewCanvas.translateZ(-10); break;
    case '-': mdlViewCanvas.translateZ(10); break;
    case 'i': new MDLMonitorWindow(mdlViewCanvas,myModel,modelFileName); break;
    case 'k': showSkin(); break;
    default: return false;
    }
    return true;
  }

  /**
   * A window holding the current skin, which its close box hides.
   */
  void showSkin() {
    Frame skinWindow=new Frame("MDLView Skin: "+modelFileName) {
      public boolean handleEvent(Event evt) {
	if (evt.id==Event.WINDOW_DESTROY) {
	  hide();
	  return true;
	}
	return super.handleEvent(evt);
      }
    };
    skinWindow.add("Center",new MDLSkinCanvas(myModel,mdlViewCanvas));
    skinWindow.pack();
    skinWindow.show();
  }
}
