/*
 * Applet that loads a palette and a model, renders the model into a fixed series of still images,
 * and then plays them back as a looping movie on an MDLMovieCanvas. init reads the palette and
 * installs the movie canvas, which shows a text message until frames exist. The first start builds
 * the model class named by FORMAT through reflection and registers this applet as its tracker. It
 * then reads the view and timing parameters into an MDLViewCanvas and asks the model to read its
 * file. modelReady then captures either the model's animation frames or 20 rotation steps into the
 * movie canvas and starts playback. Later starts only restart playback.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class MDLMovie extends Applet implements MDLModelTracker {

  /**
   * Split into major and minor by integer division, so 96 prints as "v0.96".
   */
  static int Version = 96;//(Version div 100).(Version mod 100)

  MDLViewCanvas mdlViewCanvas;
  MDLMovieCanvas mdlMovieCanvas;
  URL codeBase,docBase,paletteURL,modelURL;

  IndexColorModel palette;
  MDLModel myModel;

  final static int MDL_VER  =  6;

  String modelFileName,palFileName;
  /**
   * Defaults to rotate; start overwrites it from MOVIETYPE before any frames are generated.
   */
  int movieType=movieRotate;
  final static int movieRotate=1,movieAnimate=2;
  Dimension d;

  /**
   * Filled by getLoadFrames and getLoadSkins; a single -1 is the marker used when the list is
   * absent or its count is unreadable.
   */
  int[] loadframes,loadskins;
  /**
   * Set only at the end of modelReady, so every start before that runs the full model setup again.
   */
  boolean initialised=false;
  int shiftY;
  boolean modelReady=false;
  boolean DEBUG;

  /**
   * Runs before start: chooses and reads the palette, reads DEBUG, and installs the movie canvas
   * sized to the applet, showing "Loading..." until frames arrive.
   */
  public void init() {

    //Call the garbage collector- just in case...
    System.gc();

    debugOut("MDLMovie v"+(Version/100)+"."+(Version%100)+
	     " by J.Q.Sample (jqs@mail.example)");
    showStatus("MDLView: Initialising...");

    codeBase=getCodeBase();

    String PaletteName=getParameter("PALETTE");
    String Format=getParameter("FORMAT");

    // Fallback order is PALETTE, then FORMAT plus ".pal", then "quake.pal".
    if (PaletteName ==null) {
      if (Format==null) {
	debugOut("MDLMovie: No palette specified, using quake.pal");
	showStatus("MDLMovie: No palette specified, using quake.pal");
	PaletteName="quake.pal";
      }
      else {
	  debugOut("MDLView: No palette specified, using "+Format+".pal");
	PaletteName=Format+".pal";
      }
    }
    readPalette(codeBase,PaletteName);


    String debug=getParameter("DEBUG");
    if (debug != null) DEBUG=true;
    else DEBUG=false;


    d=size();
    mdlMovieCanvas=new  MDLMovieCanvas(d);

    mdlMovieCanvas.message="Loading...";

    setLayout(new BorderLayout());
    add("Center",mdlMovieCanvas);
  }

  /**
   * The first start, or any start before modelReady has finished, sets up the model and the view
   * from the applet parameters. After that it only resumes playback of the frames already made.
   */
  public void start() {
    codeBase=getCodeBase();
    docBase=getDocumentBase();
    //Call the garbage collector- just in case...
    System.gc();
    System.gc();
    System.gc();

    Dimension thisSize=size();

    if (!initialised) {

    codeBase=getCodeBase();
    docBase=getDocumentBase();

          String Format=getParameter("FORMAT");
          // For example FORMAT "quake" gives "MDLquakeModel"; with no FORMAT the concatenation
          // gives "MDLnullModel", so the default is set just below.
          String classToLoad="MDL"+Format+"Model";
      if (Format==null) {
  	classToLoad="MDLquakeModel";
      }


          try {
  	debugOut("MDLView: Instancing model as "+classToLoad);
	    Class thisClass=Class.forName(classToLoad);	    	    
	    debugOut("MDLView: Model class created");
	    Object newModel = thisClass.newInstance();
	    debugOut("MDLView: Model class instanced");
	    myModel=(MDLModel)newModel;
	    debugOut("MDLView: Model class cast");
          } catch (ClassNotFoundException e) {
	    System.out.println("MDLView: No class can be found which matches the FORMAT you specifed");
          }
          catch (InstantiationException e) {
	    System.out.println("MDLView: Model class problem: Instancing exception: "+e);
          }
          catch (IllegalAccessException e) {
	    System.out.println("MDLView: Model class problem: "+
				 "IllegalAccessException exception: "+e);
          }

      // Registering the applet as tracker is what lets the model reach modelReady and statusShow
      // later.
      myModel.setModelTracker(this);
      
      //Now the model is up and running... read in the palette

      String PaletteName=getParameter("PALETTE");
      if (PaletteName ==null) {
	if (Format==null) {
	  PaletteName="quake.pal";
	}
	else {
	  PaletteName=Format+".pal";
	}
      }
      // Skips a second palette read when the name matches the one recorded in palFileName.
      if (PaletteName!=palFileName) {
	readPalette(codeBase,PaletteName);
	palFileName=PaletteName;
      }


      // The view canvas is built with the applet's current size and palette; it renders the images
      // that modelReady copies into the movie canvas.
      mdlViewCanvas=new MDLViewCanvas(thisSize,palette,myModel,DEBUG);

      movieType=getMovieType();

      String bImageS=getParameter("BIMAGE");
      if (bImageS !=null) {
	// Waiting on the tracker makes sure the whole background image has loaded before addFrame
	// draws it under each frame.
	MediaTracker tracker=new MediaTracker(this);
	Image bm=getImage(getDocumentBase(),bImageS);
	tracker.addImage(bm,0);
	showStatus("MDLView: Loading background");
	debugOut("MDLView: Loading background image as "+bImageS);
	try {
	  tracker.waitForAll();
	} catch (InterruptedException e) {};
	mdlMovieCanvas.setBackgroundImage(bm);
      }

      //Set the backgound colour of mdlviewer

      String  bcolour=getParameter("BCOLOUR");
      // Only the "#RRGGBB" form, exactly 7 characters, is accepted; anything else becomes white.
      if (bcolour ==null || bcolour.length() !=7 ) {
	System.out.println("MDLView: BCOLOUR not specified or specified incorrectly, using white for background");
	System.out.println("... usage eg <PARAM NAME=BCOLOUR VALUE=#FF00FF>");
	bcolour="#FFFFFF";
      }

	  //Look for height adjust value
	  String ShiftY=getParameter("SHIFTY");
	  if (ShiftY !=null) {
	  try {
		  // Integer.decode also accepts hex with "0x" or "#" and octal with a leading 0, so "0x10"
		  // gives 16.
		  shiftY=Integer.decode(ShiftY).intValue();
	  } catch (NumberFormatException e) {
		  System.out.println("MDLView: Bad SHIFTY value: "+ShiftY);
		  shiftY=0;
	  }}
	  else shiftY=0;

      String dD=getParameter("DELAYTIME");
	  int newDelay;
      if (dD !=null) {
	try {
	  newDelay=Integer.decode(dD).intValue();
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Bad DELAYTIME value: "+dD);
	  newDelay=100;
	}}
      else newDelay=100;
	  // The canvas ignores delays of 1000 ms or more and keeps its previous value.
	  mdlMovieCanvas.setDelayTime(newDelay);

      float zoom=0;
      String Zoom=getParameter("ZOOM");
      if (Zoom !=null) {
	try {
	  // If parsing fails, zoom stays 0 and is still passed to setZoom below.
	  zoom=Double.valueOf(Zoom).floatValue();
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Bad ZOOM value: "+Zoom);
	}
	mdlViewCanvas.setZoom(zoom);
      }

      String yAngle=getParameter("YANGLE");
	  int yRotate;
      if (yAngle !=null) {
	try {
	  yRotate=Integer.decode(yAngle).intValue();	  
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Bad YANGLE value: "+yAngle);
	  yRotate=0;
	}}
      else yRotate=0;
      // The YANGLE value goes to setZAngle, and below the XANGLE value goes to setYAngle.
      mdlViewCanvas.setZAngle(yRotate);

      String xAngle=getParameter("XANGLE");
	  int xRotate;
      if (xAngle !=null) {
	try {
	  xRotate=Integer.decode(xAngle).intValue();	  
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Bad XANGLE value: "+xAngle);
	  xRotate=0;
	}}
      else xRotate=0;
      mdlViewCanvas.setYAngle(xRotate);


      //Next, see which model to load and load it
      String modelName=getParameter("MODEL");
      // With no MODEL the view canvas is put into "Error" mode and no model read is started.
      if (modelFileName != modelName || modelName==null) {
	if (modelName==null) {
	  System.out.println("MDLView: No model specified... please add to html...");
	  System.out.println("          <PARAM NAME=MODEL VALUE=player.mdl>");
	  showStatus("MDLView: !!Fatal!! No model to load");
	  try {
	    mdlViewCanvas.setMode("Error");
	  }
	  catch (BadModeException e) {};
	}
	else {
	  modelFileName=modelName;
	}
	modelReady=false;
      }

      //Set rendering mode
      try {
	// The "Error" mode set above stays when MODEL is missing.
	if (modelName!=null) mdlViewCanvas.setMode("texturemapped");
      }
      catch (BadModeException e) {
	System.out.println("MDLMovie: Internal bad render mode");
      }

      mdlViewCanvas.setBackgroundColour(bcolour);
      // The canvas has parsed the colour, or taken white for a bad one.
      super.setBackground(mdlViewCanvas.backgroundColour);


      loadframes=getLoadFrames();
      loadskins=getLoadSkins();
      //getLoadSkins must have returned a value

      //Add a check to ensure that if rotate only 1 frame has been specified,
      //If not send message, and change so that only frame 0 is loaded...
      if ((movieType==movieRotate) && ((loadframes.length !=1) || (loadframes[0]==-1))) {
	System.out.println("MDLMovie: Bad load frames- only need ONE frame for rotation");
	// A missing LOADFRAMES gives {-1}, which also lands here, so a rotate movie then loads frame 0
	// only.
	loadframes=new int[1];
	loadframes[0]=0;
      }
   
      //Sanity check
      if ((movieType==movieAnimate) && (loadframes.length >30 ) ){
	// Only a warning; modelReady caps the generated frames at 30 either way.
	System.out.println("MDLMovie: Can't have more than 30 frames!");
      }

      // The model reads the file and is expected to report back through modelReady, where the
      // frames are generated.
      if (modelName!=null) getModel(docBase,modelFileName,loadframes,loadskins,shiftY);
      mdlViewCanvas.setModel(myModel);
    }
    else { //Already initialised...
      // The view canvas and model were released in modelReady, so only playback of the stored
      // frames can resume.
      mdlMovieCanvas.startAnimation();
    }

  }

  /**
   * Stops the model's work if one still exists, then halts the playback thread.
   */
  public void stop() {
    if (myModel!=null) myModel.stopCall();
    mdlMovieCanvas.stopAnimation();
  }

  /**
   * Matching is case-insensitive and only "animate" selects animation; any other value, or none,
   * gives rotate.
   */
  int getMovieType() {
    String MovieType=getParameter("MOVIETYPE");
    if (MovieType==null) {
      MovieType="rotate";
    }
    if (MovieType.toLowerCase().equals("animate")) return movieAnimate;
    else return movieRotate;
  }

  public void debugOut(String s) {
    if (DEBUG) System.out.println(s);
  }

  public String getAppletInfo() {
    return "MDLMovie v"+(Version/100)+"."+(Version%100)+
      ": An Applet by J.Q.Sample to Display Model Files";
  }

  /**
   * The BCOLOUR example uses the exact 7-character form that start requires.
   */
  public String[][] getParameterInfo() {
    String[][] pinfo={
      {"MODEL","relative URL","The URL of the mdl file relative to document base (ie the HTML page)"},
      {"MOVIETYPE","String","Type of movie: 'ROTATE' or 'ANIMATE'"},
      {"BCOLOUR","hex number","Colour of background eg #FFFFFF"},
      {"PALETTE","relative URL","URL of Palette file, relative to codebase"},
      {"LOADFRAMES","string","Number frames to load , then frame numbers IN ORDER, no spaces eg 4,0-3,5 (NB need only one frame for a ROTATE movie)"},
      {"LOADSKINS","string","Number skins to load, then skin numbers IN ORDER, no spaces eg 2,0,5"},
      {"DELAYTIME","int","Time between frames in milliseconds if < 100"},
      {"YANGLE","int","Start with model rotated by this about the vertical angle"},
      {"XANGLE","int","Start with model rotated by this about the left/right angle"},
      {"ZOOM","float","Zoom level for model- use with care!"},
      {"SHIFTY","int","Shifts model vertically (use with care!)"},
      {"BIMAGE","relative URL","Image to be used as background"},
    };
    return pinfo;
  }

  //This method is called by the model when the model is ready to go
  public void modelReady() {
    showStatus("MDLMovie: Model read");
    debugOut("MDLMovie: Model read");
    mdlViewCanvas.modelReady();
    showStatus("MDLMovie: Generating animation");
    
    debugOut("MDLMovie: Generating animation");

    if (movieType==movieAnimate) {
      //But how many MDL frames have been loaded?
      int numFramesLoad=myModel.getNumberOfAnimationFrames(0,myModel.getNumberOfFrames()-1);
      
      // Rewinds to the first frame so the captured sequence starts from the beginning.
      myModel.setCurrentFrameIndex(0);
      // For example, 45 loaded frames give a 30-frame movie made from the first 30.
      int F=Math.min(30,numFramesLoad);
      mdlMovieCanvas.setNumberOfFrames(F);
      for (int f=0;f<F;f++) {
	showStatus("MDLMovie: Generating frame "+f);
	debugOut("MDLMovie: Generating frame "+f);
	// Each frame keeps the model's own delay instead of DELAYTIME, and the view then advances by
	// one model frame.
	mdlMovieCanvas.addFrame(mdlViewCanvas.getImage(),myModel.getFrameDelayMillis(),f);
	//For animate, go to the next FRAME of the model
	mdlViewCanvas.nextSimpleFrame();
      }
    }
    else {
      // Twenty steps of 18 degrees make one full 360-degree turn, so the loop joins up without a
      // jump.
      mdlMovieCanvas.setNumberOfFrames(20);
      for (int f=0;f<20;f++) {
	showStatus("MDLMovie: Generating frame "+f);
	mdlMovieCanvas.message="Generating images...";
	// Rotate frames take the canvas's DELAYTIME value.
	mdlMovieCanvas.addFrame(mdlViewCanvas.getImage(),f);
	//rotate the model rather than iterateAnimation for rotate
	mdlViewCanvas.rotateZ(18);
      }
    }

    add("Center",mdlMovieCanvas);
    mdlMovieCanvas.startAnimation();
    System.gc();
    System.gc();
    System.gc();
    System.gc();
    showStatus("MDLMovie: Starting movie");
    // Setting initialised here makes later starts take the restart-only branch.
    mdlViewCanvas=null;
    myModel=null;
    initialised=true;
    repaint();
  }

  public void statusShow(String s) {showStatus(s);}

  public final String    getAuthorInfo() {
    return "J.Q.Sample (jqs@mail.example) Copyright 1998";
  }

  /**
   * The URL is resolved against the codeBase field and not the base argument. The file is read as
   * two header lines, then a colour count, then that many red, green and blue number triples.
   */
  private void readPalette(URL base,String filename) {
    try {
      paletteURL =new URL(codeBase,filename);
    } catch (MalformedURLException e)
      {System.out.println("MDLView: Error in palette URL <"+e+">");
    showStatus("MDLView: Error in palette URL...");}
    showStatus("MDLView: Opening connection for palette as "+paletteURL);
    try {
      //Open the palette file
      InputStreamReader in=new InputStreamReader(paletteURL.openStream());
      StreamTokenizer palTokenizer=new StreamTokenizer(in);
      // End-of-line tokens are reported only while the two header lines are counted.
      palTokenizer.eolIsSignificant(true);
      //Read in the first lines of text identifying format
      int foundEOL=0;
      while (foundEOL<2) {
	int token=palTokenizer.nextToken();
	if (token==palTokenizer.TT_EOL) {foundEOL++;}
	// Without this check a short file would loop forever, because nextToken keeps returning
	// TT_EOF.
	if (token==palTokenizer.TT_EOF) throw new IOException("palette ends before its colours");
      }
      // The first token after the header is read as a number and used as the colour count.
      palTokenizer.nextToken();
      int numColors=(int)palTokenizer.nval;
      if (numColors != 256) 
	System.out.println("MDLView: !CARE!.. Pal says "+numColors+" colours.. we use 255");
      byte[] red=new byte[numColors];
      byte[] green=new byte[numColors];
      byte[] blue=new byte[numColors];
      // Turned off so that line breaks between triples are not returned as tokens.
      palTokenizer.eolIsSignificant(false);
      for (int c=0 ;c<numColors;c++) {
	palTokenizer.nextToken();
	// Values from 128 to 255 are stored as negative bytes; IndexColorModel reads the bits back as
	// unsigned.
	red[c]=(byte)palTokenizer.nval;
	palTokenizer.nextToken();
	green[c]=(byte)palTokenizer.nval;
	palTokenizer.nextToken();
	blue[c]=(byte)palTokenizer.nval;
      }
      //LAST important parameter says which is transparent
      palette=new IndexColorModel(8,numColors,red,green,blue,255);
      in.close();
    }
    catch (IOException e) {
      System.out.println("MDLView: Error reading palette- <"+e+">");
      showStatus("MDLView: Error reading palette- <"+e+">");
    }
  }

  /**
   * Assembles the bytes big-endian with b[0] most significant; the & 255 stops sign extension, so
   * {0x12,0x34,0x56,0x78} gives 0x12345678.
   */
  private int intFromFourBytes(byte[] b) {
    int x=0;
    x|=(b[0] & 255) << 24;
    x|=(b[1] & 255) << 16;
    x|=(b[2] & 255) << 8;
    x|=(b[3] & 255);
    //Careful- we have different byte order on Intel and Sparc..
    return x;
  }

  private float floatFromFourBytes(byte[] b) {
    return Float.intBitsToFloat(intFromFourBytes(b));
  }

  /**
   * The first byte read lands in b[3], so stream bytes 78 56 34 12 give 0x12345678, a
   * little-endian read.
   */
  private int readInt(InputStream in) throws IOException{
    byte[] b=new byte[4];
    for (int x=0;x<4;x++) {
      b[3-x]=(byte)in.read();
    }
    return intFromFourBytes(b);
  }

  /**
   * Reads four bytes in the same little-endian order as readInt, then reinterprets the bits as an
   * IEEE float.
   */
  private float readFloat(InputStream in) throws IOException{
    byte[] b=new byte[4];
    for (int x=0;x<4;x++) {
      b[3-x]=(byte)in.read();
    }
    return floatFromFourBytes(b);
  }

  /**
   * Clicking toggles playback and returns true to mark the event handled.
   */
  public boolean mouseDown(Event evt, int x, int y){
    if (! mdlMovieCanvas.isAnimated()) {
      showStatus("MDLMovie: Starting movie...");
      mdlMovieCanvas.startAnimation();
    }
    else {
      showStatus("MDLMovie: Stopping movie..");
      mdlMovieCanvas.stopAnimation();
    }
    return true;
  }

  /**
   * Takes keyboard focus on entry; returning false leaves the event unhandled so it can still
   * propagate.
   */
  public boolean mouseEnter(Event evt, int x, int y) {
    requestFocus();
    return false;
  }

  /**
   * With no LOADFRAMES this returns the same {-1} marker that intArrayFromString gives for an
   * unreadable count.
   */
  private int[] getLoadFrames() {
    String framesString=getParameter("LOADFRAMES");
    if (framesString==null) {
      int[] retnums= new int[1];
      retnums[0]=-1;
      return (retnums);
    }
    else {
      return intArrayFromString(framesString,"load frames");
    }
  }

  private int[] getLoadSkins() {
    String skinsString=getParameter("LOADSKINS");
    if (skinsString==null) {
      int[] retnums= new int[1];
      retnums[0]=-1;
      return (retnums);
    }
    else {
      return intArrayFromString(skinsString,"load skins");
    }
  }

  //This function processes a string with comma separated values,
  //allowing for a number followed by that number of values/ranges...
  //first value is thus sacrificial!
  //Ranges are xxx-yyy inclusive.
  //Returns {-1} if the first value is not a number

  protected int[] intArrayFromString(String numbersString,String description) {
    int[] results;
    int noShorts;
    StringTokenizer commaTokens=new StringTokenizer(numbersString,",",false);
    
    //GetFirst token and get the value from it
    String firstToken = commaTokens.nextToken();
    try {
      noShorts=Integer.decode(firstToken).intValue();
    } catch (NumberFormatException e) {
      System.out.println("MDLView: Error in "+description+" string... loading all frames/skins");
      int[] retnums= new int[1];
      retnums[0]=-1;
      return (retnums);
    }
    // The leading count sizes the buffer, so "3,2,7-8" fills {2,7,8}. With fewer items than the
    // count, such as "5,1,2", the copy at the end returns only {1,2}.
    results=new int[noShorts];
    int arrayPointer=0;
    //Step through string returning next number if correct..
    //Items past the leading count are not loaded: "4,0-3,5" gives 0 to 3.
    while (commaTokens.hasMoreTokens() && arrayPointer<noShorts) {
      String nextToken = commaTokens.nextToken();

      if ( nextToken.indexOf("-")>=0) {
	if ( (nextToken.indexOf("-") == 0) || (nextToken.indexOf("-") == nextToken.length()-1)    ) {
	  System.out.println("MDLView: Error LOADFRAMES token starts/ends with hyphen not a number");
	}
	else {
	  // Splitting at the last hyphen means only the final "-" in a token separates start from end.
	  String startframeS=nextToken.substring(0,nextToken.lastIndexOf("-"));
	  String endframeS=nextToken.substring(nextToken.lastIndexOf("-")+1,nextToken.length());
	  try {
	    int startframe=Integer.decode(startframeS).intValue();
	    int endframe=Integer.decode(endframeS).intValue();
	    // Start must be strictly less than end, so "5-5" is rejected and adds nothing.
	    if ( (startframe<endframe) && (startframe>=0) && (endframe>=0)) {
	      // A range stops early when the buffer is full, so "2,4-9" gives {4,5}.
	      for (int anum=startframe;anum<=endframe && arrayPointer<noShorts;anum++) {
		results[arrayPointer]=anum;
		arrayPointer++;
	      }
	    } else {
	      System.out.println("MDLView: "+description+", bad start/end values, "+startframe+
				 ", "+endframe+", items may be missing");
	    }
	  } catch (NumberFormatException e) {
	    System.out.println("MDLView: Error in "+description+" items may be missing");
	  }
	}
      }
      else {
	try {
	  // arrayPointer advances only after a successful decode, so a bad token leaves no gap.
	  results[arrayPointer]=Integer.decode(nextToken).intValue();	  
	  arrayPointer++;
	} catch (NumberFormatException e) {
	  System.out.println("MDLView: Error in "+description+" items may be missing");
	}
      }
    }
    int[] returnresults;
    // Copies out only the filled entries, so the result may be shorter than the leading count.
    returnresults=new int[arrayPointer];
    for (int s=0;s<arrayPointer;s++) {
      returnresults[s]=results[s];
    }
    return returnresults;
  }

  /**
   * Resolves the model file against the document base, not the codebase, and hands it to the model
   * with the frame and skin lists and the vertical shift.
   */
  private void getModel(URL base,String filename,int[] frames,int[] skins,int shiftY) {
    mdlMovieCanvas.message="Loading model...";
    try {
      modelURL =new URL(base,filename);
    } catch (MalformedURLException e)
      {System.out.println("MDLView: Error in model URL <"+e+">");
    showStatus("MDLView: Error in model URL...");}
    //start reading the actual file.
    //model busy reading
    myModel.readModel(modelURL,frames,skins,shiftY);
    showStatus("MDLView: Opening connection for model as "+modelURL);
  }
  
  /**
   * Expects "#RRGGBB" with at least 7 characters; "#FF00FF" gives r=255, g=0, b=255. A non-hex
   * pair throws NumberFormatException to the caller.
   */
  private Color getColourFromHex(String hex) throws NumberFormatException{
    String hexR="0x"+hex.substring(1,3);
    String hexG="0x"+hex.substring(3,5);
    String hexB="0x"+hex.substring(5,7);

    int r=Integer.decode(hexR).intValue();
    int g=Integer.decode(hexG).intValue();
    int b=Integer.decode(hexB).intValue();
  return new Color(r,g,b);
  }

}
