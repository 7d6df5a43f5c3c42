/*
 * A stand-in for a browser's applet runner, not a part of MDLView: no served package hosts applets
 * on this JDK. It reads the first <applet> tag of an HTML page and its <param> tags and does the
 * host's part and no more: a Frame holding the applet at the tag's size, the applet's AppletStub
 * and AppletContext, then init() and start(). Iconifying the window calls stop(), restoring it
 * start(); closing it calls stop() and destroy() and exits.
 *
 * Usage: java stubs/AppletViewer.java PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer extends Frame implements AppletStub, AppletContext {

  static final Pattern appletTag=Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
      Pattern.CASE_INSENSITIVE|Pattern.DOTALL);
  static final Pattern paramTag=Pattern.compile("<param\\b([^>]*)>",Pattern.CASE_INSENSITIVE);
  static final Pattern attribute=Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

  public Applet applet;
  URL page,codeBase;
  Map<String,String> params=new HashMap<String,String>();

  public AppletViewer(String pageFile) throws Exception {
    page=new File(pageFile).getAbsoluteFile().toURI().toURL();
    Matcher tag=appletTag.matcher(new String(Files.readAllBytes(new File(pageFile).toPath())));
    if (!tag.find()) throw new IllegalArgumentException("No <applet> tag in "+pageFile);
    Map<String,String> attributes=attributes(tag.group(1));
    Matcher param=paramTag.matcher(tag.group(2));
    while (param.find()) {
      Map<String,String> p=attributes(param.group(1));
      params.put(p.get("name").toLowerCase(),p.get("value"));
    }
    String base=attributes.containsKey("codebase") ? attributes.get("codebase") : ".";
    codeBase=new URL(page,base.endsWith("/") ? base : base+"/");
    String code=attributes.get("code").replaceFirst("\\.class$","");

    ClassLoader loader=new URLClassLoader(new URL[] {codeBase},getClass().getClassLoader());
    applet=(Applet)loader.loadClass(code).getDeclaredConstructor().newInstance();
    applet.setStub(this);
    applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
                                          Integer.parseInt(attributes.get("height"))));
    setTitle("Applet: "+code+" ("+pageFile+")");
    add("Center",applet);
    addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) {applet.stop();}
      public void windowDeiconified(WindowEvent e) {applet.start();}
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    pack();
    setVisible(true);
    applet.init();
    applet.validate();
    applet.start();
  }

  /** Attribute names are lower-cased, as HTML ignores their case. */
  static Map<String,String> attributes(String text) {
    Map<String,String> found=new HashMap<String,String>();
    Matcher m=attribute.matcher(text);
    while (m.find()) {
      String value=m.group(2)!=null ? m.group(2) : m.group(3)!=null ? m.group(3) : m.group(4);
      found.put(m.group(1).toLowerCase(),value);
    }
    return found;
  }

  public static void main(String[] args) throws Exception {
    new AppletViewer(args[0]);
  }

  // AppletStub
  public boolean isActive() {return true;}
  public URL getDocumentBase() {return page;}
  public URL getCodeBase() {return codeBase;}
  public AppletContext getAppletContext() {return this;}
  public void appletResize(int width,int height) {
    applet.setPreferredSize(new Dimension(width,height));
    pack();
  }

  /** Parameter names are matched without regard to case, as a browser does. */
  public String getParameter(String name) {
    return params.get(name.toLowerCase());
  }

  // AppletContext
  public Image getImage(URL url) {return Toolkit.getDefaultToolkit().getImage(url);}
  public void showStatus(String status) {System.out.println(status);}
  public void showDocument(URL url) {System.out.println("showDocument: "+url);}
  public void showDocument(URL url,String target) {showDocument(url);}
  public AudioClip getAudioClip(URL url) {return null;}
  public Applet getApplet(String name) {return null;}
  public Enumeration<Applet> getApplets() {return Collections.enumeration(Collections.singleton(applet));}
  public void setStream(String key,InputStream stream) {}
  public InputStream getStream(String key) {return null;}
  public Iterator<String> getStreamKeys() {return Collections.<String>emptyList().iterator();}
}
