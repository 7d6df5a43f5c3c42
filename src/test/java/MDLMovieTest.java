/*
 * Each test hosts MDLMovie with its own parameters and waits until the applet sets initialised. It
 * then checks the canvas's prebuilt images, their delays, or the printed messages. Many checks
 * compare against the first image of the default rotate movie, which is made once and cached.
 * Parsing of the LOADFRAMES and LOADSKINS lists is tested on an applet that is never hosted.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MDLMovieTest {

  Host host;

  @AfterEach
  void close() {
    if (host!=null) host.close();
  }

  /** Hosts MDLMovie and waits until its movie plays. */
  MDLMovieCanvas movie(String... params) throws Exception {
    host=new Host("MDLMovie",params);
    MDLMovie applet=(MDLMovie)host.viewer.applet;
    Host.waitFor("the movie",() -> applet.initialised);
    return applet.mdlMovieCanvas;
  }

  static Set<Integer> colours(int[] pixels) {
    Set<Integer> found=new HashSet<>();
    for (int p : pixels) found.add(p);
    return found;
  }

  /**
   * The field is static because JUnit builds a new test instance for each method, and only a
   * static field keeps the cached image between tests.
   */
  static int[] firstImage;

  /** The first image of the plain rotate movie of cube.mdl. */
  int[] plainImage() throws Exception {
    if (firstImage==null) {
      firstImage=Host.pixels(movie("MODEL","cube.mdl").frames[0]);
      // The host is closed at once, so the caller's own movie() call starts with only one viewer
      // open.
      close();
    }
    return firstImage;
  }

  @Test
  void rotateMovieIsTwentyTurningImages() throws Exception {
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl");
    assertEquals(20,canvas.num_frames);
    assertTrue(canvas.isAnimated());
    Set<String> images=new HashSet<>();
    for (int f=0;f<20;f++) images.add(Arrays.toString(Host.pixels(canvas.frames[f])));
    // Up to ten of the twenty images may match another; for example, 14 distinct images would fail
    // with "images alike: 6".
    assertTrue(images.size()>10,"images alike: "+(20-images.size()));
    assertTrue(Host.printed().contains("MDLMovie: Starting movie"));
  }

  @Test
  void animateMovieIsOneImagePerSimpleFrameWithItsDelay() throws Exception {
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl","MOVIETYPE","Animate");
    // cube, the group grow1 (0.1 s) and grow2 (0.3 s), squash, tall
    assertEquals(5,canvas.num_frames);
    // A group frame's delay is the gap to the previous time: grow1 gives 0.1 s → 100, and grow2
    // gives 0.3 − 0.1 = 0.2 s → 200. Single frames keep the default of 100.
    assertArrayEquals(new int[] {100,100,200,100,100},canvas.delays);
    // Frames 1 and 2 are grow1 and grow2, so the two frames of the group must render differently.
    assertNotEquals(Arrays.toString(Host.pixels(canvas.frames[1])),
                    Arrays.toString(Host.pixels(canvas.frames[2])));
  }

  @Test
  void zippedModelLoads() throws Exception {
    try (ZipOutputStream zip=new ZipOutputStream(Files.newOutputStream(
           new File("target/cube.zip").toPath()))) {
      zip.putNextEntry(new ZipEntry("cube.mdl"));
      zip.write(Files.readAllBytes(new File("example/cube.mdl").toPath()));
    }
    int[] plain=plainImage();
    // The MODEL is an absolute file URI to the zip, and it must give exactly the plain image.
    MDLMovieCanvas canvas=movie("MODEL",new File("target/cube.zip").toURI().toString());
    assertArrayEquals(plain,Host.pixels(canvas.frames[0]));
  }

  @Test
  void loadSkinsChoosesTheSkinAndFormatTheClass() throws Exception {
    Set<Integer> skin0=colours(plainImage());
    // The list "1,1" asks for one skin, skin 1, so only the second skin is loaded.
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl","FORMAT","quake","LOADSKINS","1,1");
    Set<Integer> skin1=colours(Host.pixels(canvas.frames[0]));
    // The intersection keeps only the colours found in both images.
    skin1.retainAll(skin0);
    // only the white background is shared
    assertEquals(1,skin1.size());
  }

  @Test
  void clickAndHostStopAndStartTheMovie() throws Exception {
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl");
    // The first press pauses the movie and the second resumes it.
    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,0,50,50,1,false));
    assertFalse(canvas.isAnimated());
    canvas.dispatchEvent(new MouseEvent(canvas,MouseEvent.MOUSE_PRESSED,0,0,50,50,1,false));
    assertTrue(canvas.isAnimated());
    host.viewer.applet.stop();
    assertFalse(canvas.isAnimated());
    // the movie's thread ends after its current image
    Thread.sleep(250);
    // The frame number is read after the movie's thread has had time to stop; it must stay the
    // same across the next 300 ms.
    int frame=canvas.getFrameNumber();
    Thread.sleep(300);
    assertEquals(frame,canvas.getFrameNumber());
    host.viewer.applet.start();
    assertTrue(canvas.isAnimated());
    Host.waitFor("the movie to go on",() -> canvas.getFrameNumber()!=frame);
  }

  @Test
  void parametersChangeTheImagesOrTheirTiming() throws Exception {
    int[] plain=plainImage();
    // Each parameter is tried alone, on a new host, and must change the first image.
    for (String[] p : new String[][] {{"ZOOM","4"},{"YANGLE","45"},{"XANGLE","30"},{"SHIFTY","3"}}) {
      assertFalse(Arrays.equals(plain,Host.pixels(movie("MODEL","cube.mdl",p[0],p[1]).frames[0])),p[0]);
      close();
    }
    // Pixel 0 is the top left corner, which the model leaves as background.
    assertEquals(new Color(0x20,0x30,0x40).getRGB(),
                 Host.pixels(movie("MODEL","cube.mdl","BCOLOUR","#203040").frames[0])[0]);
    close();
    BufferedImage red=new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
    Graphics g=red.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0,0,10,10);
    File image=new File("target/red.png");
    // This 10×10 red PNG is passed as BIMAGE, so the background corner must come out red.
    ImageIO.write(red,"png",image);
    assertEquals(Color.red.getRGB(),
                 Host.pixels(movie("MODEL","cube.mdl","BIMAGE",image.toURI().toString()).frames[0])[0]);
    close();
    assertEquals(50,movie("MODEL","cube.mdl","DELAYTIME","50").delays[0]);
  }

  @Test
  void noModelIsFatal() throws Exception {
    // With no parameters there is no MODEL, which is fatal.
    host=new Host("MDLMovie");
    Host.waitFor("the fatal status",() -> Host.printed().contains("MDLView: !!Fatal!! No model to load"));
    assertTrue(Host.printed().contains("MDLView: No model specified"));
  }

  @Test
  void badColourAndNumbersFallBackToTheirDefaults() throws Exception {
    int[] plain=plainImage();
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl","BCOLOUR","red","ZOOM","near","YANGLE","1.5",
                                "XANGLE","up","SHIFTY","x","DELAYTIME","soon");
    // Every bad value falls back, so the image equals the plain one: a white background and a 100
    // ms delay.
    assertArrayEquals(plain,Host.pixels(canvas.frames[0]));
    assertEquals(Color.white.getRGB(),plain[0]);
    assertEquals(100,canvas.delays[0]);
    for (String name : new String[] {"ZOOM","YANGLE","XANGLE","SHIFTY","DELAYTIME"}) {
      assertTrue(Host.printed().contains("MDLView: Bad "+name+" value"),name);
    }
    assertTrue(Host.printed().contains("MDLView: BCOLOUR not specified or specified incorrectly"));
  }

  @Test
  void badLoadFramesItemIsSkipped() throws Exception {
    // The count is 3, then items 0, x and 3; the bad x is dropped, which leaves 2 frames.
    MDLMovieCanvas canvas=movie("MODEL","cube.mdl","MOVIETYPE","animate","LOADFRAMES","3,0,x,3");
    assertEquals(2,canvas.num_frames);
    assertTrue(Host.printed().contains("MDLView: Error in load frames items may be missing"));
  }

  @Test
  void loadFramesAndSkinsStringsAreParsed() throws Exception {
    // No Host is built here, so the buffer is emptied by hand.
    Host.printed.reset();
    MDLMovie movie=new MDLMovie();
    // The first number is the count. The range 0-3 expands to 0,1,2,3, then 5 follows, giving five
    // items in ascending order.
    assertArrayEquals(new int[] {0,1,2,3,5},movie.intArrayFromString("5,0-3,5","load frames"));
    // With a count of 4, "-2" and "2-" fail on their hyphen, "3-3" fails as a range, and only 1
    // survives.
    assertArrayEquals(new int[] {1},movie.intArrayFromString("4,-2,3-3,1,2-","load frames"));
    // When the count is not a number, the result is {-1}, which means load everything.
    assertArrayEquals(new int[] {-1},movie.intArrayFromString("all,1","load skins"));
    // items past the count are left out, from a list or a range
    assertArrayEquals(new int[] {0,1,2,3},movie.intArrayFromString("4,0-3,5","load frames"));
    assertArrayEquals(new int[] {0,1},movie.intArrayFromString("2,0-3","load frames"));
    assertTrue(Host.printed().contains("MDLView: Error LOADFRAMES token starts/ends with hyphen"));
    assertTrue(Host.printed().contains("MDLView: load frames, bad start/end values, 3, 3"));
    assertTrue(Host.printed().contains("MDLView: Error in load skins string... loading all"));
  }
}
