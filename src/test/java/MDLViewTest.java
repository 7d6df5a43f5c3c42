/*
 * Each test hosts MDLView and waits for the model to be read and the canvas's first image to be
 * ready. It then drives the viewer as a user would, with key events sent to the applet and mouse
 * events sent to the canvas. Most checks read the canvas's fields or count the non-background
 * pixels of gScreenImage. After each test every Frame is disposed, including the monitor and skin
 * windows that keys open.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MDLViewTest {

  Host host;
  MDLView applet;
  MDLViewCanvas canvas;

  @AfterEach
  void close() {
    if (host!=null) host.close();
    for (Frame f : Frame.getFrames()) f.dispose();
  }

  /** Hosts MDLView and waits for its first render of the model. */
  void view(String... params) throws Exception {
    host=new Host("MDLView",params);
    applet=(MDLView)host.viewer.applet;
    canvas=applet.mdlViewCanvas;
    // Keys do nothing until the model is ready, and pixel counts need a finished render, so the
    // wait covers both.
    Host.waitFor("the model",() -> applet.myModel.getModelReady() && canvas.imageReady);
  }

  void key(char key) {
    // The key's character travels in the keyChar of a KEY_PRESSED event; the key code is left
    // undefined.
    applet.dispatchEvent(new KeyEvent(applet,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_UNDEFINED,key));
  }

  static Frame window(Class<?> holding) {
    for (Frame f : Frame.getFrames()) {
      // The monitor window is itself the class sought, while the skin window holds its canvas as
      // its first component.
      if (f.isVisible() && (holding.isInstance(f) || (f.getComponentCount()>0 && holding.isInstance(f.getComponent(0))))) return f;
    }
    return null;
  }

  int modelPixels() throws Exception {
    Host.waitFor("a render",() -> canvas.imageReady);
    return drawnPixels();
  }

  int drawnPixels() {
    int count=0;
    // Alpha is masked off on both sides, so only RGB is compared.
    int background=canvas.backgroundColour.getRGB() & 0xffffff;
    for (int p : Host.pixels(canvas.gScreenImage)) if ((p & 0xffffff)!=background) count++;
    return count;
  }

  @Test
  void liveRenderShowsTheModelInEveryMode() throws Exception {
    for (String mode : new String[] {"texturemapped","wireframe","hiddenline"}) {
      view("MODEL","cube.mdl","BCOLOUR","#000000","FCOLOUR","#FFFF00","MODE",mode);
      // Wireframe draws only lines, so it needs far fewer pixels than the filled modes.
      assertTrue(modelPixels()>(mode.equals("wireframe") ? 300 : 5000),mode);
      close();
      // With no BCOLOUR and no FCOLOUR the lines and faces still stand out from the background.
      view("MODEL","cube.mdl","MODE",mode);
      assertTrue(modelPixels()>(mode.equals("wireframe") ? 300 : 5000),mode+" on the default colours");
      close();
    }
    view("MODEL","cube.mdl","MODE","solid");
    assertTrue(Host.printed().contains("MDLView: Bad render mode: solid"));
    // An unknown MODE is reported and leaves the canvas in its Error mode.
    assertEquals(MDLViewCanvas.Error,canvas.renderMode);
  }

  @Test
  void textureViewGoesOnAfterAStillImageAndIsWireframeWithoutSkins() throws Exception {
    view("MODEL","cube.mdl");
    int[] shown=Host.pixels(canvas.gScreenImage);
    synchronized (canvas) {
      canvas.getImage();
    }
    canvas.rotateZ(45);
    Host.waitFor("the turned model",() -> !Arrays.equals(shown,Host.pixels(canvas.gScreenImage)));
    close();
    // The list "1,5" asks for skin 5, past the cube's two skins, so no skin loads and texture mode
    // falls back to wireframe.
    view("MODEL","cube.mdl","LOADSKINS","1,5");
    canvas.setMode("texturemapped");
    assertEquals(MDLViewCanvas.wireframe,canvas.renderMode);
  }

  @Test
  void zoomMovesTheModelFarther() throws Exception {
    view("MODEL","cube.mdl","MODE","hiddenline");
    int near=modelPixels();
    canvas.setZoom(5);
    // After setZoom(5) the model must cover less than half its former pixel count.
    Host.waitFor("the farther model",() -> drawnPixels()<near/2);
  }

  @Test
  void trianglesSortNearestFirst() {
    // This canvas is built with no applet and no model, just to test the sort.
    MDLViewCanvas two=new MDLViewCanvas(new Dimension(10,10),null,null,false);
    // two triangles, the nearer one (triangle 0, its furthest vertex at -1) last
    two.num_triangles=2;
    two.viewX=new float[] {-1,-2};
    two.furthest=new short[] {0,1};
    two.sortedTriangles=new short[] {1,0};
    two.updateSortedTriangles();
    // Triangle 0's furthest vertex has viewX −1 and triangle 1's has −2, so triangle 0 is nearer
    // and moves first.
    assertArrayEquals(new short[] {0,1},two.sortedTriangles);
  }

  @Test
  void keysAndDragReachTheModelAndCanvas() throws Exception {
    view("MODEL","cube.mdl");
    key('f');
    // 'f' steps from cube into the group's first frame; the name is trimmed because it is padded.
    assertEquals("grow1",canvas.getFrameName().trim());
    key('F');
    key('F');
    // Two steps back go from grow1 to cube, then wrap around to tall.
    assertEquals("tall",canvas.getFrameName());
    key('s');
    assertEquals(1,canvas.getCurrentSkinGroup());
    key('S');
    assertEquals(0,canvas.getCurrentSkinGroup());
    key('m');
    assertEquals(MDLViewCanvas.hiddenLine,canvas.renderMode);
    key('a');
    assertTrue(canvas.isAnimated);
    key('a');
    assertFalse(canvas.isAnimated);
    key('r');
    assertTrue(canvas.rotating);
    key('r');
    assertFalse(canvas.rotating);
    float zoom=canvas.getZoom();
    key('+');
    assertTrue(canvas.getZoom()<zoom);
    key('-');
    // '+' and '-' move by −10 and +10, so the zoom returns to where it was.
    assertEquals(zoom,canvas.getZoom(),0.001);

    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,0,100,100,1,false));
    // The drag goes from (100,100) to (130,90): dx 30 turns theta to 30, and dy −10 turns phi to
    // −10.
    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_DRAGGED,0,0,130,90,0,false));
    assertEquals(30,canvas.getTheta());
    assertEquals(-10,canvas.getPhi());
  }

  @Test
  void rotateAndAnimateKeepTheModelMoving() throws Exception {
    view("MODEL","cube.mdl","ROTATE","5","ANIMATE","true");
    // Turning 5 degrees a step, a theta of 10 or more takes at least two steps.
    Host.waitFor("a turn and a frame",() -> canvas.getTheta()>=10 && canvas.getFrameNumber()>0);
  }

  @Test
  void monitorShowsTheFiguresUntilDismissed() throws Exception {
    view("MODEL","cube.mdl");
    key('i');
    MDLMonitorWindow monitor=(MDLMonitorWindow)window(MDLMonitorWindow.class);
    assertNotNull(monitor);
    // All four of cube's frames are loaded; the group counts as one frame.
    Host.waitFor("the figures",() -> monitor.frames.getText().equals("Frames loaded: 4/4")
                 && monitor.currentFrame.getText().startsWith("Frame: 0, cube"));
    MDLMonitorWindow.okBut.dispatchEvent(
      new ActionEvent(MDLMonitorWindow.okBut,ActionEvent.ACTION_PERFORMED,"Dismiss"));
    assertFalse(monitor.isVisible());
  }

  @Test
  void skinWindowIsTheSkinsSizeAndItsCloseBoxHidesIt() throws Exception {
    view("MODEL","cube.mdl");
    key('k');
    Frame skin=window(MDLSkinCanvas.class);
    assertNotNull(skin);
    assertEquals(new Dimension(32,32),skin.getComponent(0).getSize());
    // WINDOW_CLOSING reaches the skin window's handleEvent as WINDOW_DESTROY, which hides the
    // window.
    skin.dispatchEvent(new WindowEvent(skin,WindowEvent.WINDOW_CLOSING));
    assertFalse(skin.isVisible());
  }

  @Test
  void mailtoLabelTurnsRedAndHandsTheHostAMailtoUrl() throws Exception {
    view("MODEL","cube.mdl");
    Component label=applet.mailto;
    // A height over 10 shows that the label measured its text before layout.
    assertTrue(label.getHeight()>10);
    label.dispatchEvent(new MouseEvent(label,MouseEvent.MOUSE_ENTERED,0,0,5,5,0,false));
    assertTrue(applet.mailto.mouseIn);
    label.dispatchEvent(new MouseEvent(label,MouseEvent.MOUSE_PRESSED,0,0,5,5,1,false));
    // AppletViewer prints the URLs it is asked to show, so the printed output holds the mailto
    // request.
    assertTrue(Host.printed().contains("showDocument: mailto:jqs@mail.example"));
  }
}
