/*
 * Writes a page holding one applet tag and its param tags into a fresh temporary directory, then
 * opens it in AppletViewer, whose constructor runs init() and start() before returning. All
 * printed output goes to one shared buffer, which is emptied as each Host is built. Tests poll
 * that buffer or the applet through waitFor, and read rendered images as ARGB pixel arrays.
 */
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Hosts an applet through the stand-in host, from a page beside a copy of example/cube.mdl, and
 * keeps what it prints.
 */
class Host {

  static final ByteArrayOutputStream printed=new ByteArrayOutputStream();
  static {
    // This is set once, when the class loads, so all later output of the test run, from any
    // thread, lands in this buffer.
    System.setOut(new PrintStream(printed,true));
  }

  final Path dir;
  final AppletViewer viewer;

  /** params: name, value, name, value... */
  Host(String code,String... params) throws Exception {
    dir=Files.createTempDirectory("mdl");
    Files.copy(Paths.get("example/cube.mdl"),dir.resolve("cube.mdl"));
    StringBuilder page=new StringBuilder("<applet code=\""+code+".class\" codebase=\""
        +Paths.get("target/classes").toUri()+"\" width=200 height=200>\n");
    for (int i=0;i<params.length;i+=2) {
      // An odd count of params throws ArrayIndexOutOfBoundsException on the missing value.
      page.append("<param name="+params[i]+" value=\""+params[i+1]+"\">\n");
    }
    Files.writeString(dir.resolve("page.html"),page.append("</applet>\n"));
    // The buffer is emptied before the viewer is built because the viewer's constructor already
    // runs init() and start(), and their messages must be kept.
    printed.reset();
    viewer=new AppletViewer(dir.resolve("page.html").toString());
  }

  static String printed() {
    return printed.toString();
  }

  static void waitFor(String what,BooleanSupplier done) throws InterruptedException {
    // 200 tries, 50 ms apart, give about ten seconds before the test fails and shows everything
    // printed so far.
    for (int tries=0;tries<200;tries++) {
      if (done.getAsBoolean()) return;
      Thread.sleep(50);
    }
    fail("Timed out waiting for "+what+"; printed:\n"+printed());
  }

  static int[] pixels(Image image) {
    // The image must be a BufferedImage or this cast throws; getRGB returns width*height ints, row
    // by row from the top left.
    BufferedImage b=(BufferedImage)image;
    return b.getRGB(0,0,b.getWidth(),b.getHeight(),null,0,b.getWidth());
  }

  void close() {
    viewer.applet.stop();
    viewer.applet.destroy();
    viewer.dispose();
  }
}
