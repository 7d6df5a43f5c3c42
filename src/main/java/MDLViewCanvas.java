/*
 * Renders an MDLModel on an AWT canvas in one of three modes: wireframe edges, hidden-line filled
 * triangles drawn back to front, or a software texture rasterizer that writes palette indices into
 * pixelByteArray and shows them through an animated MemoryImageSource. generatePoints rotates and
 * perspective-projects every model vertex into screenX, screenY and viewX. updateFurthestArray and
 * updateSortedTriangles then order the triangles by depth, and render draws into the off-screen
 * gScreenImage, which update copies to the screen. A background thread in run advances rotation
 * and animation and acts on the transformPlease and renderPlease flags that the public setters
 * raise. Call initialiseGraphics and modelReady before start, because render needs offGraphics and
 * the arrays that modelReady sizes.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class MDLViewCanvas extends Canvas 
							implements Runnable {
	/**
	 * When set, tick adds degsPerFrame degrees to theta on every pass of the render loop.
	 */
	boolean rotating=false;
	int degsPerFrame=10;
	/**
	 * Copied from the model in modelReady and narrowed to short; they size the per-vertex and
	 * per-triangle arrays below.
	 */
	short num_vertices,num_triangles;
	float radius;
	short  skinw,skinh;
	boolean clockwiseCull,swapped,DEBUG;
	/**
	 * Scratch fields shared by many methods. index is the loop counter of render, getImage,
	 * getSkinImage, generatePoints, updateFurthestArray and updateSortedTriangles, so none of
	 * these may run inside another's loop over it. row and col are scan positions in the
	 * rasterizer and pass bounds in the sort.
	 */
	int delta,index,startRowIndex,col,row,screenPositionIndex;
	float x,y,z,xOld,yOld,zOld;	
	int vertex1,vertex2,vertex3;
	int height=5;
	short halfWidth,halfHeight;
	int width=5;
	/**
	 * Projected pixel position of each model vertex, filled by generatePoints and indexed by model
	 * vertex index.
	 */
	short screenX[];
	short screenY[];
	/**
	 * Depth of each vertex after the view shift. It is never above -0.001, and a more negative
	 * value lies further from the viewer.
	 */
	float viewX[];
	int triX[],triY[];
	short startX,endX;	
	/**
	 * In the rasterizer these first hold corner positions 0 to 2 of the current triangle and are
	 * later remapped to model vertex indices. The polyClip fields hold clipped row limits and also
	 * serve as temporaries in drawFlatTopToScreenArray and updateFurthestArray.
	 */
	short polyClipTop,polyTop,polyBottom,polyClipBottom,polyOther,polyClipOther;
	float polySlopeLeft,polySlopeRight;
	float xStartLeft,xStartRight;
	float txStartLeft,tyStartLeft,txStartRight,tyStartRight;
	float slopeTxLeft,slopeTyLeft,slopeTxRight,slopeTyRight;
	float tStepX,tStepY;
	float ftx,fty;
	short polyTopS,polyOtherS,polyBottomS;
	short polyTopT,polyOtherT,polyBottomT;
	short skinwOver2;
	short tx,ty;
	/**
	 * furthest[t] is the vertex of triangle t with the smallest viewX. sortedTriangles lists
	 * triangle indices nearest first and is kept between frames, so each sort starts from the
	 * previous order.
	 */
	short furthest[],sortedTriangles[];
	float zoom=2;
	int depth,maxDepth;
	/**
	 * Replaced in modelReady by 4*min(width,height); it is the focal scale of the perspective
	 * divide.
	 */
	float scaleFac=300;
	Dimension mySize= new Dimension(height,width);
	Color backgroundColour,foregroundColour;
	Image gScreenImage, memScreenImage;
	boolean haveBImage=false;
	Image bImage;	
	/**
	 * Marks a pixel not yet written in the current texture pass. The rasterizer writes a pixel
	 * only while it still holds this value, so the first triangle to reach a pixel keeps it.
	 */
	static final byte clean=(byte)255;
	byte pixelByteArray[];
	int numberOfPixels;
	Graphics offGraphics;
	/**
	 * nextRenderMode relies on the numeric order wireframe 1, textureMapped 2, hiddenLine 3.
	 * renderMode also indexes delayTime, which numRenderModes sizes.
	 */
	int renderMode;
	static final int Error=0;
	static final int wireframe=1;
	static final int hiddenLine=3;
	static final int textureMapped=2;
	static final int numRenderModes=4 ;
	IndexColorModel palette;
	MDLModel myModel;	
	MemoryImageSource memImage;
	boolean imageReady=false;
	boolean isAnimated=false;
	
	/**
	 * Conversion factors between degrees and radians, roughly pi/180 and 180/pi.
	 */
	static final double radsPerDeg=0.01745329277777778;
	static final double degsPerRad=57.295778666661654;	
	
	double theta,phi;
	float cosTheta,sinTheta;
	float cosPhi,sinPhi;
	float xfac;
	private Thread renderThread;
	/**
	 * Raised by setters and by generatePoints, and cleared by generatePoints and render when they
	 * act on them in the render loop.
	 */
	private boolean renderPlease=true;
	private boolean transformPlease=true;	
	private long startTime;
	private boolean stopRender=false;
	/**
	 * Milliseconds between loop passes, kept separately for each render mode and smoothed in run.
	 */
	int delayTime[];
	private long renderTimerStart;
	private int sumRenderInterval;
	/** The timer tick counter used for animation */
    long ticks;
    /** Tick count at which next frame of animation is due */
    long nextFrameTick;
    /** Tick count at which next frame of rotation is due */
    long nextRotTick;
		
	/**
	 * Only stores settings and allocates buffers. The images need a displayable canvas, so they
	 * are made later in initialiseGraphics.
	 */
	public MDLViewCanvas(Dimension mySize,IndexColorModel palette,MDLModel myModel,boolean debug)
	{
		DEBUG=debug;
		this.height=mySize.height;
		this.halfHeight=(short)(this.height/2);
		this.width=mySize.width;
		this.halfWidth=(short)(this.width/2);
		numberOfPixels=width*height;
		this.mySize=mySize;
		this.palette=palette;
		this.myModel=myModel;
		
		// Starting delays are short so the first passes come quickly. run raises each delay to at
		// least 50 once that mode has rendered.
		delayTime=new int[numRenderModes];
		// Speed up the first frame ...
		for(index=0;index<numRenderModes;index++)
		{
			delayTime[index]=10;
		}
		
		triX=new int[3];
		triY=new int[3];
		
		backgroundColour=new Color(0,0,0);
		foregroundColour=new Color(255,255,255);
		// One palette index per pixel in row-major order, so pixel (x,y) is at y*width+x.
		pixelByteArray=new byte[numberOfPixels];
		
		// Wraps pixelByteArray with the palette and a scan width of width. Because it is animated,
		// the newPixels call in render sends the array's current contents to memScreenImage.
		memImage= new MemoryImageSource(width,height,this.palette,pixelByteArray,0,width);		
		
		memImage.setAnimated(true);		
	}
	public static final String getAuthorInfo()
	{
		return("Copyright Sample Author 1998");
	}
	public void initialiseGraphics()
	{
		// Component.createImage returns null while the canvas is not displayable, so call this
		// only after the canvas is shown.
		memScreenImage=createImage(memImage);
		gScreenImage = createImage(width,height);
		offGraphics = gScreenImage.getGraphics();
	
	}
	public Dimension getMinimumSize()
	{
		return mySize;
	}
	public Dimension getPreferredSize()
	{
		return mySize;
	}
	/**
	 * Caches model sizes, allocates per-vertex and per-triangle arrays, and builds a first
	 * projection and depth order so that render has valid data on its first pass.
	 */
	public synchronized void modelReady()
	{
		num_vertices=(short)myModel.getNumberOfVertices();
		num_triangles=(short)myModel.getNumberOfTriangles();
		radius=myModel.getBoundingRadius();
		clockwiseCull=myModel.getClockwiseCull();
		skinw=(short)myModel.getSkinWidth();
		skinh=(short)myModel.getSkinHeight();
		screenX=new short[num_vertices];
		screenY=new short[num_vertices];
		viewX=new float[num_vertices];
		
		// With no skins, texture mode falls back to wireframe, and memImage is dropped.
		if(myModel.getNumberOfSkins()==0)
		{
			if(renderMode==textureMapped)
			{
				System.out.println("MDLView: No texturemapping of models allowed with no skins loaded!");
				renderMode=wireframe;
			}
			memImage=null;
		}
		depth=(int)(zoom*radius); // Could be a more intelligent choice
		// Upper bound on depth enforced by translateZ. For example, a radius of 50 gives 1000.
		maxDepth=20*(int)radius;
		// For a 200x300 canvas, scaleFac is 800.
		scaleFac=4*Math.min(width,height);
		skinwOver2=(short)(skinw/2);
		furthest=new short[num_triangles];
		// Seeds each triangle's furthest vertex with its corner 0, so updateFurthestArray always
		// compares against one of the triangle's own vertices.
		for(index=0;index<num_triangles;index++)
		{
			furthest[index]=myModel.getTriangleVertexIndex(index,0);
		}
		sortedTriangles=new short [num_triangles];
		for(index=0;index<num_triangles;index++)
		{
			sortedTriangles[index]=(short)index;			
		}
		// This order matters: the sort reads furthest, and furthest reads the viewX values
		// produced by generatePoints.
		generatePoints();
		updateFurthestArray();
		updateSortedTriangles();
		
		transformPlease=true;
		renderPlease=true;
	}
	/**
	 * Each call creates a new render thread and restarts the tick counters. Call stop before
	 * calling start again.
	 */
	public void start()
	{
		startTime=System.currentTimeMillis();
		transformPlease=true;
		renderPlease=true;
		stopRender=false;
		ticks = 0;
        nextFrameTick = 0;
        nextRotTick = 0;
		renderThread = new Thread(this, "MDLViewRender");
        renderThread.setPriority(Thread.NORM_PRIORITY - 1);
        renderThread.start();
	}
	/**
	 * Unlike stopAll, this waits for the render thread to finish its current pass and exit.
	 */
	public void stop()
	{
		stopRender=true;
		imageReady=false;
		if( renderThread.isAlive() )
		{	
       		try { renderThread.join(); } catch(InterruptedException ie) {}
		}
	}


   /**
    * Once set, the image replaces the background fill in every render mode.
    */
   public void setBackgroundImage(Image bImage)
   {	
		this.bImage=bImage;
		haveBImage=true;	
   }
   /**
    * Synchronized, so it waits until any render or generatePoints call in progress has finished.
    */
   public synchronized void scheduleRender()
   {
	   renderPlease=true;
   }
   public synchronized void scheduleTransform()
   {
   	transformPlease=true;
   }	
   /**
    * Clears imageReady so update draws nothing, but it does not resize the arrays. Call modelReady
    * after this.
    */
   public void setModel(MDLModel myModel)
   {
		this.myModel=myModel;
		imageReady=false;
   }
	/**
	 * Draws the current mode into gScreenImage and then pushes it to the screen. It does nothing
	 * while the model reports an error or is not ready.
	 */
	private synchronized void render()
	{
		if(myModel.getModelError()||(!myModel.getModelReady()))
		{
			imageReady=false;
			return;
		}
		// renderPlease is cleared before drawing, so a request raised during the draw by an
		// unsynchronized setter is still honoured on the next pass. imageReady stays false until
		// the draw is done, so update never copies a half-drawn image.
		renderPlease=false;
		imageReady=false;
		switch(this.renderMode)
		{					
			case wireframe:
				if(haveBImage)
				{
					offGraphics.drawImage(bImage,0,0,width,height,this);
				}
				else
				{
					offGraphics.setColor(backgroundColour);
					offGraphics.fillRect(0,0,width,height);
				}
				offGraphics.setColor(foregroundColour);
				// Draws all three edges of every triangle, with no sorting or culling.
				for(index=0;index<num_triangles;index++)
				{
					vertex1=myModel.getTriangleVertexIndex(index,0);
					vertex2=myModel.getTriangleVertexIndex(index,1);
					vertex3=myModel.getTriangleVertexIndex(index,2);
					offGraphics.drawLine(screenX[vertex1],screenY[vertex1],screenX[vertex2],screenY[vertex2]);
					offGraphics.drawLine(screenX[vertex2],screenY[vertex2],screenX[vertex3],screenY[vertex3]);
					offGraphics.drawLine(screenX[vertex3],screenY[vertex3],screenX[vertex1],screenY[vertex1]);						
				}
				break;

			case textureMapped:				
				// Resets every pixel to clean so the write-once test in the rasterizer starts
				// fresh each frame.
				for(index=0;index<numberOfPixels;index++)
					pixelByteArray[index]=clean;
				updateFurthestArray();
				updateSortedTriangles();				
				// Nearest triangles come first, so with write-once pixels each pixel shows the
				// nearest triangle that covers it. Back faces are culled inside the rasterizer.
				for(index=0;index<num_triangles;index++)
				{
					Thread.yield();
					drawPolygonToScreenArray(sortedTriangles[index]);
				}
				// Sends the refilled byte array to memScreenImage before that image is drawn over
				// the background.
				memImage.newPixels();
				if(haveBImage)
				{
					offGraphics.drawImage(bImage,0,0,width,height,this);				
				}
				else
				{
					offGraphics.setColor(backgroundColour);
					offGraphics.fillRect(0,0,width,height);
				}
				offGraphics.drawImage(memScreenImage,0,0,width,height,this);				
				break;
				
				
				
			case hiddenLine:
				// Painter's method: triangles drawn later cover earlier ones, so no pixel mask is
				// needed.
				updateFurthestArray();
				updateSortedTriangles();
				if(haveBImage)
				{
					offGraphics.drawImage(bImage,0,0,width,height,this);
				}
				else
				{
					offGraphics.setColor(backgroundColour);
					offGraphics.fillRect(0,0,width,height);
				}
				// Walks sortedTriangles from its end, which holds the furthest triangle.
				for(index=num_triangles-1;index>=0;index--)
				{
					Thread.yield();
					/*Triangles are drawn back to front from the sorted order*/			
					vertex1=myModel.getTriangleVertexIndex(sortedTriangles[index],0);
					vertex2=myModel.getTriangleVertexIndex(sortedTriangles[index],1);
					vertex3=myModel.getTriangleVertexIndex(sortedTriangles[index],2);
					triX[0]=screenX[vertex1];
					triY[0]=screenY[vertex1];
					triX[1]=screenX[vertex2];
					triY[1]=screenY[vertex2];
					triX[2]=screenX[vertex3];
					triY[2]=screenY[vertex3];
					
					offGraphics.setColor(foregroundColour);
					// Fills each face in the foreground colour and outlines it in the background
					// colour, so nearer faces hide both the fill and the edges of faces behind
					// them.
					offGraphics.fillPolygon(triX,triY,3);
					offGraphics.setColor(backgroundColour);
					offGraphics.drawLine(triX[0],triY[0],triX[1],triY[1]);						
					offGraphics.drawLine(triX[1],triY[1],triX[2],triY[2]);						
					offGraphics.drawLine(triX[2],triY[2],triX[0],triY[0]);						
				}
				break;
			// Error mode and any other value write a label over whatever offGraphics last held,
			// without clearing.
			default:
				offGraphics.drawString("ERROR",5,10);
		}
		imageReady=true;
		// Called directly from the render thread, so the image appears without waiting for an AWT
		// repaint.
		update(getGraphics());
		// Drawn off the event thread, so the display is flushed here rather than when AWT next does.
		getToolkit().sync();
	}
	/**
	 * Renders a texture-mapped still of the current view whatever the render mode, and returns
	 * null while the model has an error or is not ready.
	 */
	public Image  getImage()
	{
		if((myModel.getModelError())||(!myModel.getModelReady()))
		{
			return null;
		}
		// generatePoints also raises renderPlease, so the live view is redrawn on the next loop
		// pass.
		generatePoints();
		for(index=0;index<numberOfPixels;index++)
			pixelByteArray[index]=clean;
		updateFurthestArray();
		updateSortedTriangles();				
		for(index=0;index<num_triangles;index++)
		{
			drawPolygonToScreenArray(sortedTriangles[index]);
		}
		
		// Builds a standalone, non-animated image from the current angles and frame. Points are
		// regenerated first so the image matches them. The live view's animated memImage is kept.
		MemoryImageSource stillImage=new MemoryImageSource(width,height,this.palette,pixelByteArray,0,width);
		stillImage.setAnimated(false);	
		return createImage(stillImage);
	}
	/**
	 * Builds an image of the current skin, laid out with one texel per pixel: column s and row t
	 * come from getTexel(s,t). It returns null if the model is not ready or has no skins.
	 */
	public synchronized Image getSkinImage()
	{
		int skinw,skinh;
		if((myModel.getModelError())||(!myModel.getModelReady()))
		{
			return null;
		}
		else if(myModel.getNumberOfSkins()>=1)
		{
			skinw=myModel.getSkinWidth();
			skinh=myModel.getSkinHeight();
			// The local skinw and skinh are read from the model at call time and hide the cached
			// fields.
			byte data[]=new byte[skinw*skinh];
			for(index=0;index<(skinw*skinh);index++)
				data[index]=clean;
			for(int row=0;row<skinh;row++)
			{
				for(int col=0;col<skinw;col++)
				{
					data[row*skinw+col]=myModel.getTexel((short)col,(short)row);				
				}
			}
			return createImage(new 
				MemoryImageSource(skinw,skinh,this.palette,data,0,skinw));
		}
		else
		{
			return null;
		}
		
	}		
	/**
	 * Goes through update so that AWT repaints reuse the last finished frame.
	 */
	public void paint(Graphics g)
	{
		update(g);
	}
	/**
	 * Rotates every vertex by theta about Z, then by phi about Y, moves it away from the viewer
	 * along X, and projects it. It clears transformPlease and raises renderPlease.
	 */
	private synchronized void generatePoints()
	{
		transformPlease=false;
		cosTheta=(float)Math.cos(theta);
		sinTheta=(float)Math.sin(theta);
		cosPhi=(float)Math.cos(phi);
		sinPhi=(float)Math.sin(phi);
		for( index = 0 ; index < num_vertices ; index++ )
		{
			xOld=myModel.getVertexX(index);
			yOld=myModel.getVertexY(index);
			zOld=myModel.getVertexZ(index);
			
			// Apply first angle
			xfac=xOld*cosTheta-yOld*sinTheta;
			x=(xfac*cosPhi+zOld*sinPhi);
			y=(yOld*cosTheta+xOld*sinTheta);
			z=(zOld*cosPhi-xfac*sinPhi);			
			// Moves the model so its bounding sphere sits in front of the viewer. With radius 50
			// and depth 100, a vertex at the centre ends at x=-150.
			x-=radius;
			x-=depth;
			
			// Points at or behind the viewer are pinned just in front of it, which keeps -x
			// positive in the divide below.
			if(x>-0.001)
			{
				System.out.println("MDLView: Please report the woof bug!");
				x=(float)-0.001;
			}
			viewX[index]=x;
			// Perspective divide by the distance -x. With scaleFac 800, halfWidth 100, y=15 and
			// x=-150, screenX is 800*15/150+100=180. Screen Y grows downward, so z is subtracted
			// from halfHeight.
			screenX[index]=(short)((scaleFac*y/(-x))+halfWidth);
			screenY[index]=(short)(halfHeight-((short)(scaleFac*z/(-x))));
		}
		renderPlease=true;
	}
	/**
	 * Overrides the AWT default so the canvas is not cleared first, and draws only when a finished
	 * frame exists.
	 */
	public void update(Graphics g)
	{
		if(imageReady)
		{
			g.drawImage(gScreenImage,0,0,width,height,this);
		}

	}
	/** Set the canvas rendering mode, from a string naming the mode */
	public void setMode(String modeName)
		throws BadModeException
	{
		// Matching ignores case. An unknown name sets Error mode, so render will show the error
		// label, and then throws.
		modeName = modeName.toLowerCase();

		if(modeName.equals("wireframe") || modeName.equals("wire"))
		{
			renderMode = wireframe;
		}
		else if(modeName.equals("hiddenline"))
		{
			renderMode = hiddenLine;
		}
		else if(modeName.equals("texturemapped") ||
				modeName.equals("texture") ||
				modeName.equals("texturemap") ||
				modeName.equals("texturemapping"))
		{
			// As in modelReady, a model with no skins loaded is drawn in wireframe instead.
			if(myModel.getModelReady() && myModel.getNumberOfSkins()==0)
				renderMode = wireframe;
			else
				renderMode = textureMapped;
		}
		else if(modeName.equals("error"))
		{
			renderMode = Error;
		}
		else
		{
			renderMode = Error;
			throw new BadModeException(modeName);
		}
		renderPlease = true;
	}
	/**
	 * Cycles wireframe, textureMapped, hiddenLine, then wireframe again; Error (0) moves to
	 * wireframe. With no skins, the step from wireframe lands on texture, so the method calls
	 * itself once and moves on to hiddenLine.
	 */
	public void nextRenderMode()
	{
		if( renderMode == hiddenLine )
		{
			renderMode = wireframe;
		}
		else
		{
			renderMode++;
		}
	
		if( myModel.getNumberOfSkins() == 0 && renderMode == textureMapped )
		{
			nextRenderMode();
		}
		renderPlease = true;
	}

	public void setRenderMode(int mode)
		throws BadModeException
	{
		// Any value up to hiddenLine (3) is accepted as given. Larger values throw and leave the
		// mode unchanged.
		if(mode <= hiddenLine)
		{
			renderMode = mode;
			renderPlease = true;
		}
		else
		{
			throw new BadModeException(mode);
		}
	}

	/**
	 * Asks the render loop to exit after its current pass, without waiting for it.
	 */
	public void stopAll()
	{
		stopRender=true;
	}
	public void startAnimated(boolean animated) 
	{
		if(animated)
			startAnimation();
		else
		    isAnimated = false;
	}

	/**
	 * Setting nextFrameTick to the current tick makes the next tick advance a frame at once.
	 */
	public void startAnimation()
	{
		isAnimated=true;
		nextFrameTick = ticks;      
		renderPlease=true;
	}
	public void stopAnimation()
	{
        isAnimated = false;
	}
	public void setSkinGroup(int n)
	{
		myModel.setCurrentSkinIndex(n);
		renderPlease=true;
	}
    public void setBackgroundColour( String hexColour )
    {
        try
        {
            backgroundColour = getColourFromHex(hexColour);
        }
        catch( NumberFormatException e )
		{
			System.out.println("MDLView: Error extracting background colour, using white");
            backgroundColour = new Color(255,255,255);
		}
    }

    public void setForegroundColour( String hexColour )
    {
        try
        {
            foregroundColour = getColourFromHex(hexColour);
        }
        catch( NumberFormatException e )
		{
			System.out.println("MDLView: Error extracting foreground colour, using black");
            foregroundColour = new Color(0,0,0);
		}
    }
	
    /**
     * Expects the form "#RRGGBB" and ignores the first character. For example, "#FF8000" gives red
     * 255, green 128 and blue 0. Integer.decode reads each two-digit pair after a "0x" prefix is
     * added.
     */
    private Color getColourFromHex( String hexColour )
        throws NumberFormatException
    {
        String hexR = new StringBuffer("0x")
                            .append( hexColour.substring(1,3) )
                            .toString();
        String hexG = new StringBuffer("0x")
                            .append( hexColour.substring(3,5) )
                            .toString();
        String hexB = new StringBuffer("0x")
                            .append( hexColour.substring(5,7) )
                            .toString();
		
        int attribR = Integer.decode(hexR).intValue();
        int attribG = Integer.decode(hexG).intValue();
        int attribB = Integer.decode(hexB).intValue();
		
        return new Color(attribR,attribG,attribB);
    }

	/**
	 * A positive value turns rotation on with that many degrees per pass. Zero or a negative value
	 * turns it off and leaves the previous step stored.
	 */
	public void setRotating(int degsPerFrame)
	{
		if(degsPerFrame>0)
		{
			rotating=true;
			this.degsPerFrame=degsPerFrame;
		}
		else
		{
			rotating=false;
		}		
	}
	/**
	 * Turns rotation on or off with the last stored degsPerFrame.
	 */
	public void setRotating(boolean rotStatus)
	{
	   		rotating=rotStatus;
	}
	/**
	 * Reads the last texture-mapped frame. The byte is sign-extended, so palette index 255,
	 * including the clean marker, comes back as -1. Only the upper end of the index is
	 * range-checked.
	 */
	public int getColourAt(int x,int y)
	{
		int pixelIndex=y*width+x;
		if(pixelIndex<numberOfPixels)
		{
			return pixelByteArray[pixelIndex];
		}
		else 
			return clean;
	}
	/**
	 * Advancing the model frame changes vertex positions, so a new projection is requested as well
	 * as a redraw.
	 */
	public void nextSimpleFrame()
	{
		myModel.nextFrame();
		transformPlease=true;
		renderPlease=true;
	}
	public void nextSkin()
	{
		myModel.nextSkin();
		renderPlease=true;
	}
	public void lastSkin()
	{
		myModel.lastSkin();
		renderPlease=true;
	}	 	
	public void lastSimpleFrame()
	{
		myModel.lastFrame();
		transformPlease=true;
		renderPlease=true;
	}
	/**
	 * Stores the angle in radians, reduced modulo 2 pi. 400 degrees becomes about 0.698 rad, which
	 * getTheta reports as 40. Java's % keeps the sign, so negative angles stay negative.
	 */
	public void setZAngle(int degrees)
	{
		theta = (float)( degrees * radsPerDeg );
		theta%=6.2831854;
		transformPlease=true;
		renderPlease=true;
	}
	public void setYAngle(int degrees)
	{	
		phi = (float)( degrees * radsPerDeg );
		phi%=6.2831854;
		transformPlease=true;
		renderPlease=true;
	}
	public void rotateZ(int degrees)
	{
		theta += (float)( degrees * radsPerDeg );
		theta%=6.2831854;
		transformPlease=true;
		renderPlease=true;
	}
	public void rotateY(int degrees)
	{
		
		phi += (float)( degrees * radsPerDeg );
		phi%=6.2831854;
		transformPlease=true;
		renderPlease=true;
	}
	/**
	 * Only values strictly between 0 and 50 change zoom and depth. The flags are raised either
	 * way.
	 */
	public void setZoom(float zoom)
	{
		if( zoom<50 && zoom>0)
		{
			this.zoom=zoom;
			depth=(int)(zoom*radius);
		}
		transformPlease=true;
		renderPlease=true;
	}
	public float getZoom()
	{
		return zoom;
	}
	public int getCurrentSkinGroup()
	{
		return myModel.getCurrentSkinIndex();
	}		
    
    /**
     * Called once per loop pass, and ticks advance 50 per pass. Rotation therefore steps on every
     * pass, because nextRotTick is only 30 ahead. A frame delay of 120 advances the animation on
     * every third pass (T, T+150, ...).
     */
    private void tick() 
    {
        if( rotating && ticks >= nextRotTick)
        {
            rotateZ(degsPerFrame);
            nextRotTick = ticks + 30;
        }
        if (isAnimated && ticks >= nextFrameTick) 
        {
            nextFrameTick = ticks+ myModel.getFrameDelayMillis();
			nextSimpleFrame();
       }
	}	

	
	public void run()
	{
		// Each pass ticks, reprojects if asked, renders if asked, then sleeps until the next
		// scheduled start.
		while(!stopRender  && (renderThread != null))
		{			
			System.gc();
			tick();
			if(transformPlease)
			{
				generatePoints();
			}
			if(renderPlease)
			{				
				renderTimerStart=System.currentTimeMillis();
				render();
				sumRenderInterval=(int)(System.currentTimeMillis()-renderTimerStart);
				// Should update delay timer but render times may be short or long
				// lowpass filter and force a lower limit
				delayTime[renderMode]+=0.1*(sumRenderInterval-delayTime[renderMode]);
				delayTime[renderMode]=Math.max(delayTime[renderMode],50);
			}
			Thread.yield();
			try 
			{ 							
       			ticks += 50;
				// startTime advances by a fixed step rather than from the current time. A pass
				// that runs late makes the following sleeps shorter or zero until the schedule
				// catches up.
				startTime+=delayTime[renderMode];
				Thread.sleep(Math.max(0,startTime-System.currentTimeMillis())); 
			}
			catch(InterruptedException ie)
			{
				System.out.println("Interupted render thread");
			}		
		}
	}

	public int getFrameNumber()
	{
		return myModel.getCurrentFrameIndex();
	}
	public int getTheta()
	{
		return (int)(theta*degsPerRad);
	}
	public int getPhi()
	{
		return (int)(phi*degsPerRad);
	}
	public String getFrameName()
	{
		return myModel.getFrameName();
	}
	public int getFrameTime()
	{
		return sumRenderInterval;
	}
	/**
	 * Moves the viewer by delta units only if the new depth stays between 0 and maxDepth. With
	 * radius 50, zoom 2 and delta 25, zoom becomes 2.5 and depth 125.
	 */
	public void translateZ(int delta)
	{
		if((delta+depth<maxDepth)&&(delta+depth>0))
		{
			zoom+=delta/radius;
			depth=(int)(radius*zoom);
		}
		transformPlease=true;
		renderPlease=true;
	}
/*
1>X is outward from scene
2>Y is to right of screen
3>Z is up
*/
	//if full size some of the points may be off screen
	private boolean drawPolygonToScreenArray(int currentTriangleIndex)
	{
		col=0;
		row=0;
		polyTop=0;
		polyBottom=0;
		polyOther=0;

		vertex1=myModel.getTriangleVertexIndex(currentTriangleIndex,0);
		vertex2=myModel.getTriangleVertexIndex(currentTriangleIndex,1);
		vertex3=myModel.getTriangleVertexIndex(currentTriangleIndex,2);

		// polyTop ends at the corner with the smallest screenY and polyBottom at the largest. On a
		// tie the earlier corner is kept.
		if(screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop)]>screenY[vertex2]) 
		{
			polyTop=1;
		}
		if(screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop)]>screenY[vertex3]) 
		{
			polyTop=2;
		}
		if(screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom)]<screenY[vertex2]) 
		{
			polyBottom=1;
		}
		if(screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom)]<screenY[vertex3]) 
		{
			polyBottom=2;
		}
		//Make sure polyOther is not already used
		if((polyOther==polyTop)|| (polyOther==polyBottom))
		{
			polyOther=1;
			if((polyOther==polyTop)|| (polyOther==polyBottom))
			{
				polyOther=2;
			}
		}
		// Equal Y on two corners means one horizontal edge. The checks run in this order, and a
		// triangle with all three Y values equal falls into the first one.
		if((screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop)])==(screenY
			[myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom)]))
		{
			//Already flat top
			drawFlatTopToScreenArray(currentTriangleIndex);
			return(true);
		}
		else if((screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther)])==(screenY
			[myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop)]))
		{
			//Already flat top
			drawFlatTopToScreenArray(currentTriangleIndex);
			return(true);
		}
		else if((screenY[myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther)])==(screenY
			[myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom)]))
		{
			//Already flat bottomed
			drawFlatBottomedToScreenArray(currentTriangleIndex);
			return(true);
		}
		else
		{
			//all 3 vertex are different
			drawAngledToScreenArray(currentTriangleIndex);
			return(true);
		}
	}

	private void drawFlatTopToScreenArray(int currentTriangleIndex)
	{
		// reorder to clockwise
		if((screenX[myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther)])
			<screenX[myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop)])
		{

			polyClipTop=polyTop;
			polyTop=polyOther;
			polyOther=polyClipTop;
		}		
		//CULLING
		if(cullable())
		{
			return;
		}
		//Maps indeces through order table
		polyTop=myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop);
		polyBottom=myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom);
		polyOther=myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther);

		// Screen X change per row along the left edge (top-left to bottom) and the right edge
		// (top-right to bottom).
		polySlopeLeft=(float)(screenX[polyBottom]-screenX[polyTop])/(screenY[polyBottom]-screenY[polyTop]);
		polySlopeRight=(float)(screenX[polyBottom]-screenX[polyOther])/(screenY[polyBottom]-screenY[polyOther]);

		polyTopT=myModel.getSkinVertexT(currentTriangleIndex,polyTop);
		polyOtherT=myModel.getSkinVertexT(currentTriangleIndex,polyOther);
		polyBottomT=myModel.getSkinVertexT(currentTriangleIndex,polyBottom);

		polyTopS=myModel.getSkinVertexS(currentTriangleIndex,polyTop);
		polyOtherS=myModel.getSkinVertexS(currentTriangleIndex,polyOther);
		polyBottomS=myModel.getSkinVertexS(currentTriangleIndex,polyBottom);
		
		// Texture S and T change per row along each edge. S is later used as the texel column and
		// T as the row, interpolated linearly in screen space.
		slopeTxLeft=(float)(polyBottomS-polyTopS)/(screenY[polyBottom]-screenY[polyTop]);
		slopeTyLeft=(float)(polyBottomT-polyTopT)/(screenY[polyBottom]-screenY[polyTop]);

		slopeTxRight=(float)(polyBottomS-polyOtherS)/(screenY[polyBottom]-screenY[polyTop]);
		slopeTyRight=(float)(polyBottomT-polyOtherT)/(screenY[polyBottom]-screenY[polyTop]);
		
		xStartLeft=screenX[polyTop];
		xStartRight=screenX[polyOther];
		txStartLeft=polyTopS;
		tyStartLeft=polyTopT;
		txStartRight=polyOtherS;
		tyStartRight=polyOtherT;
				
		// Some of the polygon may be visible
		polyClipTop=screenY[polyTop];
		polyClipBottom=screenY[polyBottom];		
		
		// When the top is above the screen, every edge start is advanced by the hidden rows. A top
		// at -4 advances them 4 rows and starts drawing at row 0.
		if(polyClipTop<0) // off top
		{
			if(polyClipBottom<0) // Till off top, don't rasterize	
			{
				return;
			}
			delta=-polyClipTop;
			polyClipTop=0;
			xStartLeft+=delta*polySlopeLeft;
			xStartRight+=delta*polySlopeRight;
			txStartLeft+=delta*slopeTxLeft;
			tyStartLeft+=delta*slopeTyLeft;
			txStartRight+=delta*slopeTxRight;
			tyStartRight+=delta*slopeTyRight;		
		}

		if(polyClipBottom>(height-1)) // off bottom
		{
			if(polyClipTop>(height-1)) // bottom off, don't rasterize
			{
				return;
			}
			polyClipBottom=(short)(height-1);
		}

		// Set one row before the first, because the loop adds width before using it. With width
		// 200 and top row 10, the first row starts at 2000.
		startRowIndex=(polyClipTop-1)*width;

		for(row=polyClipTop;row<=polyClipBottom;row++)
		{
			// Casting truncates toward zero, so a span from 12.7 to 30.2 covers pixels 12 to 30,
			// and delta is 19.
			startX=(short)xStartLeft;
			endX=(short)xStartRight;
			// INLINE DRAW HORI LINE

			// LINE MUST BE DRAWN LEFT TO RIGHT

			delta=endX-startX+1;

			tStepX=(txStartRight-txStartLeft)/delta;
			tStepY=(tyStartRight-tyStartLeft)/delta;

			ftx=txStartLeft;
			fty=tyStartLeft;
			
			// A span starting at -3 skips 3 texture steps, so the first drawn pixel at x=0 gets
			// the texel it would have had.
			if(startX<0)
			{
				col=(short)(-startX);
				ftx=ftx+col*tStepX;
				fty=fty+col*tStepY;
				startX=0;
				
			} // really drawhorline needs to take care of this !
			if(endX>(width-1))
			{
				endX=(short)(width-1);
			}

			startRowIndex=startRowIndex+width;
			//check to maike sure is > 0
			screenPositionIndex=startRowIndex+startX;
			col=startRowIndex+endX;
			while(screenPositionIndex<=col)
			{
				//unnecessary to overwrite an already drawn pixel
				if(pixelByteArray[screenPositionIndex]==clean)
				{
					tx=(short)(ftx);
					ty=(short)(fty);
					pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);
				}
				screenPositionIndex++;
				ftx+=tStepX;
				fty+=tStepY;
			}
			// Moves both edges and their texture coordinates down one row.
			xStartLeft+=polySlopeLeft;
			xStartRight+=polySlopeRight;
			txStartLeft+=slopeTxLeft;
			tyStartLeft+=slopeTyLeft;
			txStartRight+=slopeTxRight;
			tyStartRight+=slopeTyRight;
		}
	}
	
	private void drawFlatBottomedToScreenArray(int currentTriangleIndex)
	{
		// reorder to clockwise
		if((screenX[myModel.getTriangleVertexIndex(currentTriangleIndex,
			polyOther)])<screenX[myModel.getTriangleVertexIndex(
			currentTriangleIndex,polyBottom)])
		{
			// After the swap, polyBottom is the left corner of the bottom edge and polyOther is
			// the right one.
			short swap=polyBottom;
			polyBottom=polyOther;
			polyOther=swap;
		}
		//CULLING		
		if(cullable())
		{
			return;
		}
		
		polyTop=myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop);
		polyBottom=myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom);
		polyOther=myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther);
		
		// Slopes are per row going down. The loop walks upward from the bottom edge and subtracts
		// them.
		polySlopeLeft=(float)((screenX[polyTop]-screenX[polyBottom]))/(screenY[polyTop]-screenY[polyBottom]);
		polySlopeRight=(float)((screenX[polyTop]-screenX[polyOther]))/(screenY[polyTop]-screenY[polyOther]);
		
		polyTopT=myModel.getSkinVertexT(currentTriangleIndex,polyTop);
		polyOtherT=myModel.getSkinVertexT(currentTriangleIndex,polyOther);
		polyBottomT=myModel.getSkinVertexT(currentTriangleIndex,polyBottom);

		polyTopS=myModel.getSkinVertexS(currentTriangleIndex,polyTop);
		polyOtherS=myModel.getSkinVertexS(currentTriangleIndex,polyOther);
		polyBottomS=myModel.getSkinVertexS(currentTriangleIndex,polyBottom);		

		slopeTxLeft=(float)(polyTopS-polyBottomS)/(screenY[polyTop]-screenY[polyBottom]);
		slopeTyLeft=(float)(polyTopT-polyBottomT)/(screenY[polyTop]-screenY[polyBottom]);

		slopeTxRight=(float)(polyTopS-polyOtherS)/(screenY[polyTop]-screenY[polyOther]);
		slopeTyRight=(float)(polyTopT-polyOtherT)/(screenY[polyTop]-screenY[polyOther]);		
		
		xStartLeft=screenX[polyBottom];
		xStartRight=screenX[polyOther];
		txStartLeft=polyBottomS;
		tyStartLeft=polyBottomT;
		txStartRight=polyOtherS;
		tyStartRight=polyOtherT;		
		// Some of the polygon may be visible
		polyClipTop=screenY[polyTop];
		polyClipBottom=screenY[polyBottom];
		polyClipOther=screenY[polyOther];
		// Rows are drawn from the bottom upward, so a top above the screen only needs the stop row
		// clamped to 0.
		if(polyClipTop<0) // off top
		{
			if(polyClipBottom<0) // Tip off top, don't rasterize	
			{
				return;
			}
			polyClipTop=0;
		}
		if(polyClipBottom>(height-1)) // off bottom
		{
			if(polyClipTop>(height-1)) // bottom off, don't rasterize
			{
				return;
			}
			// The walk starts at the last visible row. A bottom at height+5 moves every start 6
			// rows up.
			delta=polyClipBottom-(height-1);	
			polyClipBottom=(short)(height-1);
			xStartLeft-=delta*polySlopeLeft;
			xStartRight-=delta*polySlopeRight;
			
			txStartLeft-=delta*slopeTxLeft;
			tyStartLeft-=delta*slopeTyLeft;
		
			txStartRight-=delta*slopeTxRight;
			tyStartRight-=delta*slopeTyRight;

		}
		// One row below the first drawn row, because the loop subtracts width before using it.
		startRowIndex=(polyClipBottom+1)*width;
		for(row=polyClipBottom;row>=polyClipTop;row--)
		{
			startX=(short)xStartLeft;
			endX=(short)xStartRight;
			// INLINE DRAW HORI LINE

			// LINE MUST BE DRAWN LEFT TO RIGHT

			delta=endX-startX+1;

			tStepX=(txStartRight-txStartLeft)/delta;
			tStepY=(tyStartRight-tyStartLeft)/delta;

			ftx=txStartLeft;
			fty=tyStartLeft;
			
			if(startX<0)
			{
				col=-startX;
				ftx=ftx+col*tStepX;
				fty=fty+col*tStepY;			
				
				startX=0;
			} // really drawhorline needs to take care of this !
			if(endX>(width-1))
			{
				endX=(short)(width-1);
			}
			startRowIndex=startRowIndex-width;
			//check to maike sure is > 0
			screenPositionIndex=startRowIndex+startX;
			col=startRowIndex+endX;
			while(screenPositionIndex<=col)
			{				//unnecessary to overwrite an already drawn pixel
				if(pixelByteArray[screenPositionIndex]==clean)
				{
					tx=(short)(ftx);
					ty=(short)(fty);
					pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);
				}
				screenPositionIndex++;
				ftx+=tStepX;
				fty+=tStepY;
			}
			xStartLeft-=polySlopeLeft;
			xStartRight-=polySlopeRight;
			txStartLeft-=slopeTxLeft;
			tyStartLeft-=slopeTyLeft;
			txStartRight-=slopeTxRight;
			tyStartRight-=slopeTyRight;
		}
	}
	
	
	/**
	 * Draws a triangle with three different screen Y values as an upper part (top to middle) and a
	 * lower part (middle to bottom). The long top-to-bottom edge is shared by both parts.
	 */
	private void drawAngledToScreenArray(int currentTriangleIndex)
	{
		//vertex1 is polyTop at this point, other two may be swapped
		vertex1=myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop);
		vertex2=myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther);
		vertex3=myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom);

		// polySlopeLeft follows the long edge from top to bottom, and polySlopeRight follows the
		// short edge from top to the middle corner.
		polySlopeLeft=(float)(screenX[vertex3]-screenX[vertex1])/(screenY[vertex3]-screenY[vertex1]);

		polySlopeRight=(float)(screenX[vertex2]-screenX[vertex1])/(screenY[vertex2]-screenY[vertex1]);
		// Tests whether the middle corner lies on or right of the long edge at its own row. With
		// top (100,0), bottom (100,100) and middle (150,40), the long edge is at x=100 on row 40,
		// and 150 >= 100, so the long edge is the left one.
		if (screenX[vertex2]>=(short)(screenX[vertex1]+(screenY[vertex2]-screenY[vertex1])*polySlopeLeft))
		{
			if(cullable())
			{
				return;
			}
			
			
			// The poly fields now hold model vertex indices, not corner positions.
			polyTop=(short)vertex1;
			polyBottom=(short)vertex3;
			polyOther=(short)vertex2;
			
			polyTopT=myModel.getSkinVertexT(currentTriangleIndex,polyTop);
			polyOtherT=myModel.getSkinVertexT(currentTriangleIndex,polyOther);
			polyBottomT=myModel.getSkinVertexT(currentTriangleIndex,polyBottom);

			polyTopS=myModel.getSkinVertexS(currentTriangleIndex,polyTop);
			polyOtherS=myModel.getSkinVertexS(currentTriangleIndex,polyOther);
			polyBottomS=myModel.getSkinVertexS(currentTriangleIndex,polyBottom);		

			slopeTxLeft=(float)(polyBottomS-polyTopS)/(screenY[polyBottom]-screenY[polyTop]);
			slopeTyLeft=(float)(polyBottomT-polyTopT)/(screenY[polyBottom]-screenY[polyTop]);
			
			slopeTxRight=(float)(polyOtherS-polyTopS)/(screenY[polyOther]-screenY[polyTop]);
			slopeTyRight=(float)(polyOtherT-polyTopT)/(screenY[polyOther]-screenY[polyTop]);		
			

			xStartLeft=screenX[polyTop];
			xStartRight=screenX[polyTop];
			
			txStartLeft=polyTopS;
			tyStartLeft=polyTopT;
			txStartRight=polyTopS;
			tyStartRight=polyTopT;					

			polyClipTop=screenY[polyTop];
			polyClipOther=screenY[polyOther];
			polyClipBottom=screenY[polyBottom];
		
			// For clipped tops
			if(polyClipTop<0)
			{
				// Whole triangle above the screen: do not rasterize at all
				if(polyClipBottom<0)// bottoms off screen
				{
					return;
				}
				// Travel across triangle until visible top found
				if(polyClipOther<0)
				{
					delta=polyClipOther-polyClipTop;
				}
				else
					delta=-polyClipTop;
				polyClipTop=0;
				
				xStartLeft+=delta*polySlopeLeft;
				xStartRight+=delta*polySlopeRight;
			
				txStartLeft+=delta*slopeTxLeft;
				tyStartLeft+=delta*slopeTyLeft;
			
				txStartRight+=delta*slopeTxRight;
				tyStartRight+=delta*slopeTyRight;		
			}		
			// The upper loop stops before polyClipOther, so clamping it to height lets the last
			// screen row be drawn.
			if(polyClipOther>(height-1)) // off bottom
			{
				polyClipOther=(short)height;
			}
			startRowIndex=(polyClipTop-1)*width;
			for(row=polyClipTop;row<polyClipOther;row++)
			{
				startX=(short)(xStartLeft);
				endX=(short)(xStartRight);
				// INLINE DRAW HORI LINE

				// LINE MUST BE DRAWN LEFT TO RIGHT

				delta=endX-startX+1;

				tStepX=(txStartRight-txStartLeft)/delta;
				tStepY=(tyStartRight-tyStartLeft)/delta;

				ftx=txStartLeft;
				fty=tyStartLeft;
									
				if(startX<0)
				{
					col=-startX;
					ftx=ftx+col*tStepX;
					fty=fty+col*tStepY;				
					startX=0;
					
				} // really drawhorline needs to take care of this !
				if(endX>(width-1))
				{
					endX=(short)(width-1);
				}
				startRowIndex=startRowIndex+width;
				//check to maike sure is > 0
				screenPositionIndex=startRowIndex+startX;
				col=startRowIndex+endX;
				while(screenPositionIndex<=col)
				{				//unnecessary to overwrite an already drawn pixel
					if(pixelByteArray[screenPositionIndex]==clean)
					{
						tx=(short)(ftx);
						ty=(short)(fty);
						pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);
					}
					screenPositionIndex++;
					ftx+=tStepX;
					fty+=tStepY;
				}
				xStartLeft=xStartLeft+polySlopeLeft;
				xStartRight=xStartRight+polySlopeRight;
				txStartLeft=txStartLeft+slopeTxLeft;
				tyStartLeft=tyStartLeft+slopeTyLeft;
				txStartRight=txStartRight+slopeTxRight;
				tyStartRight=tyStartRight+slopeTyRight;
			}
			
			//bottom part
			//Starts from top which is called polyOther
			polyClipOther=screenY[polyOther];
			polyClipBottom=screenY[polyBottom];

			polySlopeRight=(float)(screenX[polyBottom]-screenX[polyOther])/(screenY[polyBottom]-screenY[polyOther]);
			
			//Work from original intersection to handle clipping
			xStartRight=screenX[polyOther];

			slopeTxRight=(float)(polyBottomS-polyOtherS)/(screenY[polyBottom]-screenY[polyOther]);
			slopeTyRight=(float)(polyBottomT-polyOtherT)/(screenY[polyBottom]-screenY[polyOther]);		
			

			txStartRight=polyOtherS;
			tyStartRight=polyOtherT;					

			// The clip is measured from the middle row, because the right edge was just reset
			// there.
			if(polyClipOther<0)
			{
				// Travel across triangle until visible top found
				delta=-polyClipOther;
				polyClipOther=0;

				xStartLeft+=delta*polySlopeLeft;
				xStartRight+=delta*polySlopeRight;
			
				txStartLeft+=delta*slopeTxLeft;
				tyStartLeft+=delta*slopeTyLeft;
			
				txStartRight+=delta*slopeTxRight;
				tyStartRight+=delta*slopeTyRight;		
			}		
			if(polyClipBottom>(height-1)) // off bottom
			{
				polyClipBottom=(short)(height-1);
			}

			startRowIndex=(polyClipOther-1)*width;
			//check to maike sure is > 0
			for(row=polyClipOther;row<=polyClipBottom;row++)
			{
				startX=(short)(xStartLeft);
				endX=(short)(xStartRight);

				// INLINE DRAW HORI LINE
				// LINE MUST BE DRAWN LEFT TO RIGHT

				delta=endX-startX+1;

				tStepX=(txStartRight-txStartLeft)/delta;
				tStepY=(tyStartRight-tyStartLeft)/delta;
				
				ftx=txStartLeft;
				fty=tyStartLeft;

				if(startX<0)
				{
					col=-startX;
					ftx=ftx+col*tStepX;
					fty=fty+col*tStepY;				
					startX=0;
				} // really drawhorline needs to take care of this !
				
				if(endX>(width-1))
				{
					endX=(short)(width-1);
				}
				startRowIndex=startRowIndex+width;
				//check to maike sure is > 0
				screenPositionIndex=startRowIndex+startX;
				col=startRowIndex+endX;
				while(screenPositionIndex<=col)
				{				//unnecessary to overwrite an already drawn pixel
					if(pixelByteArray[screenPositionIndex]==clean)
					{
						tx=(short)(ftx);
						ty=(short)(fty);
						pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);
					}
					screenPositionIndex++;
					ftx+=tStepX;
					fty+=tStepY;
				}
				

				xStartLeft=xStartLeft+polySlopeLeft;
				xStartRight=xStartRight+polySlopeRight;
				txStartLeft=txStartLeft+slopeTxLeft;
				tyStartLeft=tyStartLeft+slopeTyLeft;
				
				txStartRight=txStartRight+slopeTxRight;
				tyStartRight=tyStartRight+slopeTyRight;
			}

		}
		else
		{		
			// Mirrored case: the middle corner lies left of the long edge, so cullable2 tests the
			// winding with the roles of top and middle swapped.
			if(cullable2())
			{
				return;
			}
			
			
			polyTop=myModel.getTriangleVertexIndex(currentTriangleIndex,polyTop);
			polyBottom=myModel.getTriangleVertexIndex(currentTriangleIndex,polyBottom);
			polyOther=myModel.getTriangleVertexIndex(currentTriangleIndex,polyOther);
			
			polyTopT=myModel.getSkinVertexT(currentTriangleIndex,polyTop);
			polyOtherT=myModel.getSkinVertexT(currentTriangleIndex,polyOther);
			polyBottomT=myModel.getSkinVertexT(currentTriangleIndex,polyBottom);

			polyTopS=myModel.getSkinVertexS(currentTriangleIndex,polyTop);
			polyOtherS=myModel.getSkinVertexS(currentTriangleIndex,polyOther);
			polyBottomS=myModel.getSkinVertexS(currentTriangleIndex,polyBottom);		

			// Here the left texture edge follows the short top-to-middle edge and the right one
			// follows the long edge.
			slopeTxLeft=(float)(polyOtherS-polyTopS)/(screenY[polyOther]-screenY[polyTop]);
			slopeTyLeft=(float)(polyOtherT-polyTopT)/(screenY[polyOther]-screenY[polyTop]);
			
			slopeTxRight=(float)(polyBottomS-polyTopS)/(screenY[polyBottom]-screenY[polyTop]);
			slopeTyRight=(float)(polyBottomT-polyTopT)/(screenY[polyBottom]-screenY[polyTop]);		
			

			xStartLeft=screenX[polyTop];
			xStartRight=screenX[polyTop];
			txStartLeft=polyTopS;
			tyStartLeft=polyTopT;
			txStartRight=polyTopS;
			tyStartRight=polyTopT;					

						
			polyClipTop=screenY[polyTop];
			polyClipOther=screenY[polyOther];
			polyClipBottom=screenY[polyBottom];
			
			if(polyClipTop<0) // off top
			{
				if(polyClipBottom<0) // Tip off top, don't rasterize	
				{
					return;
				}
				// Travel across triangle until visible top found
				if(polyClipOther<0)
				{
					delta=polyClipOther-polyClipTop;
				}
				else
					delta=-polyClipTop;
				polyClipTop=0;
				
				// In this case the left edge moves along the short edge and the right along the
				// long edge, hence the swapped slopes.
				xStartLeft+=delta*polySlopeRight;
				xStartRight+=delta*polySlopeLeft;
			
				txStartLeft+=delta*slopeTxLeft;
				tyStartLeft+=delta*slopeTyLeft;
			
				txStartRight+=delta*slopeTxRight;
				tyStartRight+=delta*slopeTyRight;		
			}		
			if(polyClipOther>(height-1)) // off bottom
			{
				polyClipOther=(short)height;
			}
			startRowIndex=(polyClipTop-1)*width;
			//check to maike sure is > 0

			for(row=polyClipTop;row<polyClipOther;row++)
			{
				startX=(short)(xStartLeft);
				endX=(short)(xStartRight);
				// INLINE DRAW HORI LINE

				// LINE MUST BE DRAWN LEFT TO RIGHT

				delta=endX-startX+1;

				tStepX=(txStartRight-txStartLeft)/delta;
				tStepY=(tyStartRight-tyStartLeft)/delta;

				ftx=txStartLeft;
				fty=tyStartLeft;
									
				if(startX<0)
				{
					col=-startX;
					ftx=ftx+col*tStepX;
					fty=fty+col*tStepY;				
					startX=0;
					
				} // really drawhorline needs to take care of this !
				if(endX>(width-1))
				{
					endX=(short)(width-1);
				}
				startRowIndex=startRowIndex+width;
				//check to make sure is > 0
				screenPositionIndex=startRowIndex+startX;
				col=startRowIndex+endX;
				while(screenPositionIndex<=col)
				{				//unnecessary to overwrite an already drawn pixel
					if(pixelByteArray[screenPositionIndex]==clean)
					{
						tx=(short)(ftx);
						ty=(short)(fty);
						pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);
					}
					screenPositionIndex++;
					ftx+=tStepX;
					fty+=tStepY;
				}

				// Edge slopes are swapped in this mirrored case
				xStartLeft=xStartLeft+polySlopeRight;
				xStartRight=xStartRight+polySlopeLeft;
				txStartLeft=txStartLeft+slopeTxLeft;
				tyStartLeft=tyStartLeft+slopeTyLeft;
				txStartRight=txStartRight+slopeTxRight;
				tyStartRight=tyStartRight+slopeTyRight;
			
			}
			//bottom part
			polyClipOther=screenY[polyOther];
			polyClipBottom=screenY[polyBottom];

			polySlopeRight=(float)(screenX[polyBottom]-screenX[polyOther])/
							(screenY[polyBottom]-screenY[polyOther]);
			
			xStartLeft=screenX[polyOther];

			slopeTxLeft=(float)(polyBottomS-polyOtherS)/(screenY[polyBottom]-screenY[polyOther]);
			slopeTyLeft=(float)(polyBottomT-polyOtherT)/(screenY[polyBottom]-screenY[polyOther]);

			txStartLeft=polyOtherS;
			tyStartLeft=polyOtherT;					

			if(polyClipOther<0)
			{
				// Travel across triangle until visible top found
				delta=-polyClipOther;
				
				xStartRight+=delta*polySlopeLeft;
				xStartLeft+=delta*polySlopeRight;
			
				txStartLeft+=delta*slopeTxLeft;
				tyStartLeft+=delta*slopeTyLeft;
			
				txStartRight+=delta*slopeTxRight;
				tyStartRight+=delta*slopeTyRight;
			
				polyClipOther=0;
			}			
			if(polyClipBottom>(height-1)) // off bottom
			{
				polyClipBottom=(short)(height-1);
			}
			startRowIndex=(polyClipOther-1)*width;

			for(row=polyClipOther;row<=polyClipBottom;row++)
			{
				startX=(short)(xStartLeft);
				endX=(short)(xStartRight);
				// INLINE DRAW HORI LINE
				// LINE MUST BE DRAWN LEFT TO RIGHT

				delta=endX-startX+1;

				tStepX=(txStartRight-txStartLeft)/delta;
				tStepY=(tyStartRight-tyStartLeft)/delta;
				
				ftx=txStartLeft;
				fty=tyStartLeft;
									
				if(startX<0)
				{
					col=-startX;
					ftx=ftx+col*tStepX;
					fty=fty+col*tStepY;				
					startX=0;
				} // really drawhorline needs to take care of this !
				
				if(endX>(width-1))
				{
					endX=(short)(width-1);
				}
				startRowIndex=startRowIndex+width;
				//check to maike sure is > 0
				screenPositionIndex=startRowIndex+startX;
				col=startRowIndex+endX;
				while(screenPositionIndex<=col)
				{				
					//unnecessary to overwrite an already drawn pixel
					if(pixelByteArray[screenPositionIndex]==clean)
					{
						tx=(short)(ftx);
						ty=(short)(fty);
						pixelByteArray[screenPositionIndex]=myModel.getTexel(tx,ty);		
					}
					screenPositionIndex++;
					ftx+=tStepX;
					fty+=tStepY;
				} 

				xStartLeft=xStartLeft+polySlopeRight;
				xStartRight=xStartRight+polySlopeLeft;
				txStartLeft=txStartLeft+slopeTxLeft;
				tyStartLeft=tyStartLeft+slopeTyLeft;
				
				txStartRight=txStartRight+slopeTxRight;
				tyStartRight=tyStartRight+slopeTyRight;
			}
		}
	}

	/**
	 * Sets each triangle's furthest vertex to the one with the smallest viewX. furthest is seeded
	 * with one of the triangle's own vertices and only ever replaced by one of them, so the result
	 * is always one of its three.
	 */
	protected void updateFurthestArray()
	{
		for(index=0;index<num_triangles;index++)
		{
			polyClipTop=myModel.getTriangleVertexIndex(index,0);
			polyClipOther=myModel.getTriangleVertexIndex(index,1);
			polyClipBottom=myModel.getTriangleVertexIndex(index,2);
			if(viewX[furthest[index]]>viewX[polyClipTop])
			{
				furthest[index]=polyClipTop;
			}
			if(viewX[furthest[index]]>viewX[polyClipOther])
			{
				furthest[index]=polyClipOther;
			}
			if(viewX[furthest[index]]>viewX[polyClipBottom])
			{
				furthest[index]=polyClipBottom;
			}
		}
	}
	/**
	 * Keeps the face when polyTop comes right after polyOther in the triangle's corner order (1
	 * after 0, 2 after 1, 0 after 2) with clockwise culling, or right before it otherwise. It
	 * returns true for faces to skip.
	 */
	private boolean cullable2()
	{
		if(clockwiseCull)
		{
			if((polyOther+1)!=polyTop)
			{
				// 2 and 0
				if((polyOther==2)&&(polyTop==0))
					return(false);
				else			
					return(true);// is cullable
			}
			else
				return(false);
		}
		else
		{
			if((polyOther-1)!=polyTop)
			{
				//0 and 2
				if((polyTop==2)&&(polyOther==0))
					return(false);
				else			
					return(true);// is cullable
			}
			else
				return(false);
		}
	}
	/**
	 * Keeps the face when polyOther comes right after polyTop in corner order with clockwise
	 * culling, or right before it otherwise. For example, with clockwise culling, top 2 and other
	 * 0 is kept, and top 1 and other 0 is culled.
	 */
	private boolean cullable()
	{
		if(clockwiseCull)
		{
			if(polyOther!=(polyTop+1))
			{
				// 2 and 0
				if((polyTop==2)&&(polyOther==0))
					return(false);
				else			
					return(true);// is cullable
			}
			else
				return(false);
		}
		else
		{
			if(polyOther!=(polyTop-1))
			{
				//0 and 2
				if((polyOther==2)&&(polyTop==0))
					return(false);
				else			
					return(true);// is cullable
			}
			else
				return(false);
		}
	}
	/* Should be an efficient sorting algorithm that excists
	for this best case set up - shaker sort*/
	
	protected void updateSortedTriangles()
	{
		swapped=false;
		col=num_triangles-1;
		row=-1;
		do
		{
			if(row<col)
			{
				swapped=false;
				row++;
				col--;
				// test forward
				for(index=row;index<=col;index++)
				{
					if(viewX[furthest[sortedTriangles[index]]]
					<viewX[furthest[sortedTriangles[index+1]]])
					{
						// startX is used only as a swap temporary here.
						startX=sortedTriangles[index];
						sortedTriangles[index]=sortedTriangles[index+1];
						sortedTriangles[index+1]=startX;
						swapped=true;
					}
				}
				if(swapped!=true)
				{
					return;
				}
				swapped=false;
				//swap back
				for(index=col;index>=row;index--)
				{
					if(viewX[furthest[sortedTriangles[index]]]
					<viewX[furthest[sortedTriangles[index+1]]])
					{
						startX=sortedTriangles[index];
						sortedTriangles[index]=sortedTriangles[index+1];
						sortedTriangles[index+1]=startX;
						swapped=true;
					}	
				}			
			}
			else
			{
				return;
			}
		}while(swapped==true);
	}
}
