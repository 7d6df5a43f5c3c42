/*
 * Loads an animated model from a URL, either a plain stream or the first entry of a zip archive,
 * and then serves vertex positions, texels and skin/frame navigation to its caller. Loading runs
 * from readModelThread through modelMethod to the read and skip methods in a fixed order: header,
 * skins, skin coordinates, triangles, frames. The header fills shared fields (scales, offsets,
 * skin size, counts) that every later section needs to size and decode its bytes, so it must be
 * read first. Caller-given index arrays choose which skins and frames are kept, and the rest are
 * skipped byte for byte. After loading, the pairs currentSkinGroup/currentSkin and
 * currentFrame/currentSimpleFrame act as two cursors that the next/last methods move and the
 * getters read.
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipInputStream;

public final class MDLquakeModel extends MDLModel 
{
  /**
   * currentSkin indexes a picture inside group currentSkinGroup, and currentSimpleFrame indexes
   * inside frame currentFrame; totalFrames and totalSkins keep the header counts after filtering
   * has shrunk num_frames and num_skins.
   */
  private int currentSkin,currentSkinGroup,currentFrame,currentSimpleFrame,totalFrames,totalSkins;
  /**
   * Set by modelMethod as "kept/total", e.g. "3/20" when 3 of 20 frames were kept.
   */
  private String framesString;
  private String skinsString;
  /**
   * Added to every decoded Z by loadFrameVertex, so it must be set before any frame is read.
   */
  int shiftY;

  private String filetype;
  private int    version;
  /**
   * Scales and offsets decode each stored coordinate byte as scale*byte+offset.
   */
  private float  xscale;
  private float  yscale;
  private float  zscale;
  private float  xoffset;
  private float  yoffset;
  private float  zoffset;
  private float  radius;
  private float  eyex;
  private float  eyey;
  private float  eyez;

  private int num_skins;
  private int skinw;
  /**
   * Half the skin width, added to s for back-facing triangles whose vertex lies on the seam.
   */
  private int skinwOver2;
  private int skinh;
  private int num_vertices;
  private int num_triangles;
  private int num_frames;
  private int sync_type;
  private int flags;
  private float ave_size;
  /**
   * Loop counter shared by several read methods, so none of them may call another k-using method
   * from inside its own k loop.
   */
  private int k; //for loops use (general)

  /**
   * Cycles 0 to 9 to animate the skipping status text across calls.
   */
  private int singleFrameSkipStep;
  
  // current skin AND animation vars etc:

  private MDLSkinGroup[] skins;

  /** the actual models vertex information */
  private MDLSkinVertex[] sVerts;  
  private MDLTriangle[]   triangles;
  private MDLFrame[]      frames;
 
  /**
   * which must be 0 to 2; the result indexes sVerts and the frame vertex arrays.
   */
  public short getTriangleVertexIndex(int tri, int which)
  {
    return triangles[tri].verts[which];  
  }
  
  /**
   * Unlike s, t gets no seam adjustment, so only the vertex index matters.
   */
  public short getSkinVertexT(int tri, int index)
  {
    return sVerts[index].t;
  }
  
  /**
   * Example: skinw 296, so skinwOver2 148; a seam vertex with s 40 used by a back-facing triangle
   * returns 188, in the right half of the skin, while front-facing triangles get 40.
   */
  public short getSkinVertexS(int tri, int index)
  {
    if( (triangles[tri].facesFront==false)&&(sVerts[index].onseam==true))
      return (short) (sVerts[index].s+skinwOver2);
    else
      return sVerts[index].s;   
  }

  /**
   * Sets the group only; the picture index within the group is left unchanged.
   */
  public void setCurrentSkinIndex(int val)
  {
    currentSkinGroup=val;   
  }
  
  public int getCurrentSkinIndex()
  {
    return currentSkinGroup;
  }
  
  public int getCurrentFrameIndex()
  {
   return currentFrame;  
  }

  public void setCurrentFrameIndex(int val)
  {
    currentFrame=val;   
  }

  /**
   * Sums simple frames over from..to inclusive; frames holding 1, 1 and 4 simple frames give 6.
   * Both bounds must lie within the kept frames.
   */
  public int getNumberOfAnimationFrames(int from,int to)
  {
    int val=0;

    for(int a=from; a<=to; a++)
      val+=frames[a].num_SimpleFrames;

    return val;
  }
  
  /**
   * Group times are cumulative, so each delay is the difference from the previous time: times 0.1
   * and 0.25 give 100 ms, then 150 ms.
   */
  public int getFrameDelayMillis()
  {
    if(frames[currentFrame].isGroup==true)
    {
      if(currentSimpleFrame==0) //first simple frame starts from zero
        return (int)(1000*frames[currentFrame].time[0]);
      else
        return (int)(1000*(frames[currentFrame].time[currentSimpleFrame]-frames[currentFrame].time[currentSimpleFrame-1]));
    }
    else
      return 100; //fixed delay for single frames
  }

  /**
   * Example: group 0 has 3 pictures; stepping from picture 2 moves to group 1 picture 0, and
   * stepping past the last group wraps to group 0. At least one skin must be loaded.
   */
  public void nextSkin()
  {
    currentSkin++;
    if(currentSkin>=skins[currentSkinGroup].numPics)
    {
      currentSkinGroup++;
      currentSkin=0;
      if(currentSkinGroup>=num_skins) 
        currentSkinGroup=0;
    }
  }

  /**
   * The group is moved before numPics is read, so stepping back lands on the last picture of the
   * previous group.
   */
  public void lastSkin()
  {
    currentSkin--;
    if(currentSkin<0)
    {
      currentSkinGroup--;
      if(currentSkinGroup<0) 
        currentSkinGroup=(short) (num_skins-1);
      currentSkin=(short) (skins[currentSkinGroup].numPics-1);
    }
  }

  /**
   * Mirrors lastSkin: backing up from simple frame 0 lands on the last simple frame of the
   * previous frame, wrapping to the last frame.
   */
  public void lastFrame()
  {
    currentSimpleFrame--;
    if(currentSimpleFrame<0)
    {
      currentFrame--;
      if(currentFrame<0) 
        currentFrame=(short) (num_frames-1);
      currentSimpleFrame=(short) (frames[currentFrame].num_SimpleFrames-1);
    }
  }
  
  /**
   * A single frame has one simple frame, so each call moves to the next frame; a group is walked
   * through all its simple frames first.
   */
  public void nextFrame()
  {
    currentSimpleFrame++;
    if(currentSimpleFrame>=frames[currentFrame].num_SimpleFrames)
    {
      currentFrame++;
      currentSimpleFrame=0;
      if(currentFrame>=num_frames) 
        currentFrame=0;
    }
  }

  public byte getTexel(short x,short y)
  {
    // pixelData is indexed [picture][x][y], with x running along the skin width.
    return skins[currentSkinGroup].pixelData[currentSkin][x][y];
  }
  
  //-------------------------------------------------
  public int getTotalFrames()
  {
    return totalFrames;  
  }

  public int getTotalSkins()
  {
    return totalSkins;  
  }

  public int getYShift()
  {
    return shiftY;  
  }

  public String getFramesInfo()
  {
    return framesString;  
  }

  public String getFrameName()
  {
    return frames[currentFrame].simple_Frames[currentSimpleFrame].name;  
  }

  public String getSkinsInfo()
  {
    return skinsString;
  }

  public int getVertsInfo()
  {
    return num_vertices;
  }
  
  public int getTrianglesInfo()
  {
    return num_triangles;
  }

  public String getFileHeaderString()
  {
    return filetype;  
  }

  public int getFileVersion()
  {
    return version;  
  }
  
  public float getBoundingRadius()
  {
    return radius;
  }

  public int getNumberOfSkins()
  {
    return num_skins;
  }

  public int getSkinWidth()
  {
    return skinw;
  }

  public int getSkinHeight()
  {
    return skinh;
  }

  public float getVertexX(int num)
  {
    return frames[currentFrame].simple_Frames[currentSimpleFrame].frameVerts[num].X;
  }

  public float getVertexY(int num)
  {
    return frames[currentFrame].simple_Frames[currentSimpleFrame].frameVerts[num].Y;
  }

  public float getVertexZ(int num)
  {
    return frames[currentFrame].simple_Frames[currentSimpleFrame].frameVerts[num].Z;
  }

  public boolean getClockwiseCull()
  {
    // Fixed for this format; callers get clockwise culling for every model.
    return true;
  }

  public int getNumberOfVertices()
  {
    return num_vertices;
  }
  
  public int getNumberOfTriangles()
  {
    return num_triangles;
  }

  public int getNumberOfFrames()
  {
    return num_frames;
  }

  public int getSyncType() //get files sync type.
  {
    return sync_type;
  }    

  public int getModelFlags()
  {
    return flags;
  }

  public String getModelFormat()
  {
    return "quake";
  }

  public String getAuthorInfo()
  {
    return "Copyright J.Roe 1998";
  }

  public String getAuthorName()
  {
    return "Jane Roe";
  }

  //------------------------------------------------------------

  private void skip(int num, InputStream in) throws IOException
  {
    // read() returns -1 at end of stream instead of throwing, so skipping past the end raises no
    // exception here.
    for(int a=0; a<num; a++)
    {
      in.read();
      // Yields after each byte so that long skips let other threads run.
      Thread.yield();
    } 
  }

  /**
   * Each stored vertex is 4 bytes: three unsigned coordinates 0..255 and a normal index. Example:
   * xscale 0.1, xoffset -10, byte 200 gives X = 10.0. Only Z also gets shiftY.
   */
  protected void loadFrameVertex(InputStream in, MDLFrameVertex v) throws IOException
  {
    v.X=xscale*in.read();
    v.Y=yscale*in.read();    
    v.Z=zscale*in.read();
    v.X+=xoffset;
    v.Y+=yoffset;
    v.Z+=zoffset; 
    v.Z+=shiftY; //apply the vertical display shift
    v.lightNormalIndex=(byte)in.read();
  }

  protected void readModelThread(URL mURL,int[] containedFrames,
                                 int[] containedSkins,int yShift)
  {    
    // Set first because loadFrameVertex applies it while frames are read.
    shiftY=yShift;    
    showStatus("Quake model class for MDLView by J.Roe");
    debug("Quake model class for MDLView by J.Roe");
    String fn=mURL.getFile();
    try
    {
      if(fn.endsWith(".zip"))
      {
        debug("MDLView: Attempting opening of zip file!");
        ZipInputStream zis = new ZipInputStream (new BufferedInputStream(mURL.openStream()));
        // Only the first archive entry is positioned, so the model must be the first entry of the
        // zip.
        zis.getNextEntry();
        modelMethod(zis,containedSkins,containedFrames);
        showStatus("MDLView: Reading model... done");
        debug("MDLView: Closing data stream");
        zis.closeEntry();
        zis.close();
        showStatus("MDLView: Closing data stream");
        zis=null;    
      }
      else
      {
        debug("MDLView: Attempting opening of mdl file");
        InputStream is = new BufferedInputStream(mURL.openStream());
        modelMethod(is,containedSkins,containedFrames);
        showStatus("MDLView: Reading model... done");
        debug("MDLView: Closing data stream");
        is.close();
        showStatus("MDLView: Closing data stream");
        is=null;    
      }
    }
    catch (IOException e)
    {
      System.out.println("MDLView: Error opening data Stream for model- <"+e+">");
      showStatus("MDLView: Error opening data stream model- <"+e+">");
      setModelError(true);
    }
  }

  /**
   * Order is required: each section's byte size depends on header counts, and the frame layout
   * depends on version.
   */
  private void modelMethod(InputStream inStream,int[] containedSkins,int[] containedFrames) throws IOException
  {
    readModelHeader(inStream);
    readModelSkins(containedSkins,inStream);
    readSkinVertices(inStream);
    readModelTriangles(inStream);
    readModelFrames(containedFrames,inStream);

    // The version is forced only after parsing, so header and frame reading still used the value
    // from the file.
    if(version!=MDL_VER) //for now only deal with version 6!!!
      version=MDL_VER;
  
    // num_frames and num_skins now hold the kept counts, while the totals hold the header counts.
    framesString=""+num_frames+"/"+totalFrames;
    skinsString=""+num_skins+"/"+totalSkins;
  }

  /**
   * Fields are read back to back in this exact order; one missing read would shift every later
   * field.
   */
  protected void readModelHeader(InputStream in) throws IOException
  {
    showStatus("MDLView: Reading model header");
    byte[] sBuffer=new byte[4];
    for(k=0; k<4; k++)
    {
      sBuffer[k]=(byte)(in.read());
    }
    // Builds the identifier from the 4 raw bytes with the platform default charset.
    filetype=new String(sBuffer);
    if(filetype.equals("IDPO")==false)
    {
      System.out.println("MDLView: Warning this file may not be a quake model file (non IDPO identifier)");
      showStatus("MDLView: Warning may not be quake model file");
    }

    version=readInt(in);
    debug("version= "+version);
    checkNeg(false,version,"Model Version");  

    xscale=readFloat(in);
    yscale=readFloat(in);
    zscale=readFloat(in);
    debug("XSCALE= "+xscale+", YSCALE= "+yscale+", ZSCALE= "+zscale);

    xoffset=readFloat(in);
    yoffset=readFloat(in);
    zoffset=readFloat(in);
    debug("XOFFSET= "+xoffset+", YOFFSET= "+yoffset+", ZOFFSET= "+zoffset);

    radius=readFloat(in);
    debug("radius= "+radius);
    checkNeg(false,radius,"Model Radius");

    eyex=readFloat(in);
    eyey=readFloat(in);
    eyez=readFloat(in);
    debug("EYEX= "+eyex+", EYEY= "+eyey+", EYEZ= "+eyez);

    num_skins=readInt(in);
    // When either check reports a problem, the method returns with the remaining header fields
    // unread.
    if((checkNeg(true,num_skins,"Number of Skins"))||(checkShort(num_skins,"Number of Skins")))
      return;
    totalSkins=num_skins;

    skinw=readInt(in);
    // Integer division, so an odd width rounds down: 297 gives 148.
    skinwOver2=skinw/2;
    skinh=readInt(in);
    if(skinw % 4 !=0)
      System.out.println("MDLView: Warning skin width not multiple of four");
    if((checkNeg(true,skinw,"Skin Width"))||(checkShort(skinw,"Skin Width")))
      return;
    if((checkNeg(true,skinh,"Skin Height"))||(checkShort(skinh,"Skin Height")))
      return;

    debug("skinsh,w= "+skinh+", "+skinw);

    num_vertices=readInt(in);
    if((checkNeg(true,num_vertices,"Number of Vertices"))||(checkShort(num_vertices,"Number of Vertices")))
      return;
    num_triangles=readInt(in);
    if((checkNeg(true,num_triangles,"Number of Triangles"))||(checkShort(num_triangles,"Number of Triangles")))
      return;
    num_frames=readInt(in);
    // Unlike the other counts, a bad frame count throws, which aborts loading through
    // readModelThread's catch.
    if((checkNeg(true,num_frames,"Number of Frames"))||(checkShort(num_frames,"Number of Frames")))
      throw new IOException("Invalid number of frames: "+num_frames);
    totalFrames=num_frames;

    debug("skins: "+num_skins+", verts: "+num_vertices+", tri: "+
            num_triangles+", frams: "+num_frames);

    if(version==MDL_VER) //only version 6 stores this field
      sync_type=readInt(in);
    else
      sync_type=0;

    debug("synctype= "+sync_type);

    flags=readInt(in);
    debug("flags= "+flags);

    if(version==MDL_VER) //only version 6 stores this field
      ave_size=readFloat(in);
    else
      ave_size=0;

    debug("ave_size= "+ave_size);
  }

  /**
   * containedSkins[0] of -2 skips every skin and leaves num_skins 0; -1 keeps all; otherwise the
   * array lists the skin indices to keep in increasing order, since only the next unmatched entry
   * is compared with each skin.
   */
  protected void readModelSkins(int[] containedSkins,InputStream in) throws IOException
  {
    if(containedSkins[0]==-2)
    {
      for(int q=0; q<num_skins; q++)
      {
        Thread.yield();
        showStatus("MDLView: Skipping all skins....");
        skipModelSkin(in);
      }
      num_skins=0;
      return;
    }

    skins=new MDLSkinGroup[num_skins];

    int amount=0;
    float amountInc=0;

    debug("MDLView: Reading model skins");

    if(containedSkins[0]!=-1)
      skins=new MDLSkinGroup[containedSkins.length];
    else
      skins=new MDLSkinGroup[num_skins];

    // Progress share per skin, e.g. 25 for four skins.
    amountInc=100.0f/num_skins;

    for(int b=0; b<num_skins; b++)
    {
      Thread.yield();
      showStatus("MDLView: Reading skins.... (about "+(b*amountInc)+"% done)");

      if(containedSkins[0]==-1)
      {
        readModelSkin(amount++,in);
      }
      else
      {
        if(amount>=containedSkins.length) //skip the rest
          skipModelSkin(in);
        else
        {  
          // Example: containedSkins {1,3}: skin 0 is skipped, skin 1 goes to slot 0, skin 2 is
          // skipped, skin 3 goes to slot 1, and num_skins becomes 2.
          if(containedSkins[amount]==b)
          {
            readModelSkin(amount++,in);
          }
          else
          {
            skipModelSkin(in);
          }  
        }   
      }
    }
    // From here on num_skins counts kept skins, which is what nextSkin and lastSkin wrap on.
    num_skins=amount;
  }

  /**
   * Layout: an int group flag, then for groups a picture count and one float time per picture,
   * then numPics pictures of skinh rows of skinw bytes.
   */
  protected void readModelSkin(int num,InputStream in) throws IOException
  {
    showStatus("MDLView: Reading in skin "+num);
    skins[num]=new MDLSkinGroup();
    
    int group=readInt(in);
    if(group==0)
    {
      skins[num].isGroup=false;
    }
    else
    {
      skins[num].isGroup=true;
    }

    if(skins[num].isGroup==false)
      skins[num].numPics=1;
    else
      skins[num].numPics=readInt(in);
    // A bad picture count throws rather than returning, so loading stops instead of reading a
    // wrong amount of pixel data.
    if((checkNeg(true,skins[num].numPics,"Number of Skin Pictures"))||(checkShort(skins[num].numPics,"Number of Skin Pictures")))
      throw new IOException("Invalid number of skin pictures: "+skins[num].numPics);

    if(skins[num].isGroup==true)
    {
      skins[num].time=new float[skins[num].numPics];
      for(k=0; k<skins[num].numPics; k++)
      {
        skins[num].time[k]=readFloat(in);
      }
    }

    skins[num].pixelData = new byte[skins[num].numPics][skinw][skinh];

    for(int a=0; a<skins[num].numPics; a++)
    {
      for(int b=0; b<skinh; b++)
      {
        for(int c=0; c<skinw; c++)
        {
          // The file stores rows, but the array is filled as [x][y] so that getTexel(x,y) takes x
          // first.
          skins[num].pixelData[a][c][b]=(byte)in.read();
        }
        Thread.yield();
      }
    }
  }

  /**
   * Consumes exactly the bytes readModelSkin would, so the next skin starts at the right offset.
   */
  protected void skipModelSkin(InputStream in) throws IOException
  {
    showStatus("MDLView: Skipping skin +");
    int group=readInt(in);
    boolean isGroup;
    if(group==0)
      isGroup=false;
    else
      isGroup=true;
    int numPics;
    if(isGroup==false)
      numPics=1;
    else
      numPics=readInt(in);
    if((checkNeg(true,numPics,"Number of Skin Pictures"))||(checkShort(numPics,"Number of Skin Pictures")))
      throw new IOException("Invalid number of skin pictures: "+numPics);
    if(isGroup==true)
      skip(4*numPics,in);
    // Example: one 296x144 picture skips 42624 bytes.
    skip(numPics*skinh*skinw,in);    
    showStatus("MDLView: Skipping skin x");
  }

  /**
   * Each vertex is three ints: onseam flag, s and t.
   */
  protected void readSkinVertices(InputStream in) throws IOException
  {
    showStatus("MDLView: Reading skin vertices");
    sVerts=new MDLSkinVertex[num_vertices];
    // progress is reported about every 2%; at least every vertex for small models
    int skipper=Math.max(1,num_vertices/50);
      for(k=0; k<num_vertices; k++)
      {
        sVerts[k]=new MDLSkinVertex();
        int onseam=readInt(in);
        if(onseam>0)
          sVerts[k].onseam=true;
        else
          sVerts[k].onseam=false;
        sVerts[k].s=(short)(readInt(in));
        sVerts[k].t=(short)(readInt(in));
        // Out-of-range coordinates are only reported; the vertex is kept as read.
        if((sVerts[k].s>skinw)||(sVerts[k].t>skinh))
          System.out.println("MDLView: Skin vertex prob: "+sVerts[k].s+","+sVerts[k].t+" outside skin");
        // Example: 500 vertices give skipper 10, so status is shown at k 0, 10, 20 and so on, as
        // 0%, 2%, 4%.
        if(k % skipper == 0)
        {
          showStatus("MDLView: Reading skin vertices.... (about "+2*(k/skipper)+"% done)");
          Thread.yield();
        }
      }
  }

  protected void readModelTriangles(InputStream in) throws IOException
  {
    showStatus("MDLView: Reading triangles");
    debug("MDLView: Reading triangles");
    triangles=new MDLTriangle[num_triangles];
    // modder is at least 1 so the modulo below never divides by zero when there are fewer than 10
    // triangles.
    int total=0,modder=Math.max(1,num_triangles/10);

    for(k=0; k<num_triangles; k++)
    {
      triangles[k]=new MDLTriangle();
      // Each triangle is four ints: front-facing flag and three vertex indices.
      int ff=readInt(in);
      if(ff>0)
        triangles[k].facesFront=true;
      else
        triangles[k].facesFront=false;
      triangles[k].verts[0]=(short)(readInt(in));
      triangles[k].verts[1]=(short)(readInt(in));
      triangles[k].verts[2]=(short)(readInt(in));

      // Bad indices are only reported; they are kept and would be used as they are.
      if((triangles[k].verts[0]>=num_vertices)||
         (triangles[k].verts[1]>=num_vertices)||
         (triangles[k].verts[2]>=num_vertices))
        System.out.println("MDLView: Prob triangle "+k+" verts: "+
                           triangles[k].verts[0]+", "+
                           triangles[k].verts[1]+", "+
                           triangles[k].verts[2]);
      if(total%modder==0)
      {
        showStatus("MDLView: Reading triangles.... (about "+10*(k/modder)+"% done)");
        Thread.yield();
      }
      total++;
    } //end for number triangles
  } //end this method

  /**
   * Uses the same selection as readModelSkins: -1 keeps all, otherwise an increasing list of frame
   * indices. A list matching no index, such as {-2}, skips every frame and leaves num_frames 0.
   */
  protected void readModelFrames(int[] containedFrames,InputStream in) throws IOException
  {
    showStatus("MDLView: Reading frames");
    debug("MDLView: Reading frames.");
    Thread.yield();

    int amount=0;

    if(containedFrames[0]!=-1)
      frames = new MDLFrame[containedFrames.length];
    else
      frames = new MDLFrame[num_frames];

    for(int g=0; g<num_frames; g++)
    {
      if(containedFrames[0]==-1)
      {
        frames[amount]=new MDLFrame();
        // Files of version MDL_VER start each frame with an int group flag; other versions hold
        // only single frames and have no flag.
        if(version==MDL_VER)
        {
          if(readInt(in)>0)
            frames[amount].isGroup=true;
          else
            frames[amount].isGroup=false;
        }
        else
          frames[amount].isGroup=false;
        if(frames[amount].isGroup==false)
          readSingleFrame(amount,in);
        else
          readGroupFrame(amount,in);
        amount++;
      }
      else
      {
        // Once every requested frame has been read, the group flag is still read so the correct
        // skip method is chosen.
        if(amount>=containedFrames.length) //skip the rest
        {
          if(version==MDL_VER)
          {
            if(readInt(in)>0)
              skipGroupFrame(in);
           else
              skipSingleFrame(in);
          }
          else
            skipSingleFrame(in);
        }
        else
        {  
          if(containedFrames[amount]==g)
          {
            frames[amount]=new MDLFrame();
            if(version==MDL_VER)
            {
              if(readInt(in)>0)
                frames[amount].isGroup=true;
              else
                frames[amount].isGroup=false;
            }
            else
              frames[amount].isGroup=false;
            if(frames[amount].isGroup==false)
            {
              readSingleFrame(amount,in);
            }
            else
            {
              readGroupFrame(amount,in);
            }  
            amount++;
          }
          else
          {
            if(version==MDL_VER)
            {
              if(readInt(in)>0) //read if isgroup
                skipGroupFrame(in);
              else
                skipSingleFrame(in);
            }
            else
              skipSingleFrame(in);
          }  
        }
      }  

    } //g
    // From here on num_frames counts kept frames, which the frame cursor wraps on.
    num_frames=amount;
    showStatus("MDLView: Frames read");
  } //end of this method

  /**
   * For MDL_VER the layout is min vertex, max vertex, 16-byte name, then num_vertices vertices.
   * Other versions carry one extra 4-byte vertex first, read into min and then overwritten.
   */
  protected void readSingleFrame(int framenum,InputStream in) throws IOException
  {
    showStatus("Reading frame "+framenum);
    frames[framenum].num_SimpleFrames=1; //includes just one 'simple frame'!!
    frames[framenum].simple_Frames=new MDLSimpleFrame[1];
    frames[framenum].simple_Frames[0]=new MDLSimpleFrame(num_vertices);
    if(version!=MDL_VER)
    {
      loadFrameVertex(in,frames[framenum].min);
    }
      loadFrameVertex(in,frames[framenum].min);
      loadFrameVertex(in,frames[framenum].max);

      if(version==MDL_VER)
      {
        byte[] sBuffer=new byte[16];
        int realN=16;
        // All 16 bytes are always read to keep the stream aligned; realN ends as the first zero
        // byte, so "walk1" followed by zeros gives the name "walk1".
        for(k=0; k<sBuffer.length; k++)
        {
          sBuffer[k]=(byte)(in.read());
          if((sBuffer[k]==0)&&(k<realN))
            realN=k;
        }

        frames[framenum].simple_Frames[0].name=new String(sBuffer,0,realN);
        showStatus("MDLView: Frame name is "+frames[framenum].simple_Frames[0].name);
      }
      else
        frames[framenum].simple_Frames[0].name="noname";

      for(k=0; k<num_vertices; k++)
      {
        loadFrameVertex(in,frames[framenum].simple_Frames[0].frameVerts[k]);
      }
  }

  /**
   * Skips what readSingleFrame reads: with 100 vertices, 16+8+400 = 424 bytes for MDL_VER, or
   * 4+8+400 = 412 for other versions.
   */
  protected void skipSingleFrame(InputStream in) throws IOException
  {
    // Each call shows the next of ten status strings, so repeated skips look like a moving bar.
    if(singleFrameSkipStep==0)
    {
      showStatus("MDLView: Skipping single frame      <>");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==1)
    {
      showStatus("MDLView: Skipping single frame     <-->");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==2)
    {
      showStatus("MDLView: Skipping single frame    <---->");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==3)
    {
      showStatus("MDLView: Skipping single frame   <------>");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==4)
    {
      showStatus("MDLView: Skipping single frame  <-------->");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==5)
    {
      showStatus("MDLView: Skipping single frame <---------->");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==6)
    {
      showStatus("MDLView: Skipping single frame  <-------->");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==7)
    {
      showStatus("MDLView: Skipping single frame   <------>");
      singleFrameSkipStep++;
    }  
    else if(singleFrameSkipStep==8)
    {
      showStatus("MDLView: Skipping single frame    <---->");
      singleFrameSkipStep++;
    }  
    else
    {
      showStatus("MDLView: Skipping single frame     <-->");
      singleFrameSkipStep=0;
    }

    if(version!=MDL_VER)
    {
      skip(4,in);
    }

    if(version==MDL_VER)
    {
      skip(16,in); //just skip the name
    }

    skip(4*num_vertices+8,in);
  }

  /**
   * Called after the group flag: count, group min and max, one cumulative time per simple frame,
   * then for each simple frame min, max, a 16-byte name and num_vertices vertices.
   */
  protected void readGroupFrame(int framenum,InputStream in) throws IOException
  {
      showStatus("MDLView: Reading frame group");
      frames[framenum].num_SimpleFrames = readInt(in);
      if((checkNeg(true,frames[framenum].num_SimpleFrames,"Number of Group Frames"))||(checkShort(frames[framenum].num_SimpleFrames,"Number of Group Frames")))
        throw new IOException("Invalid number of group frames: "+frames[framenum].num_SimpleFrames);
      loadFrameVertex(in,frames[framenum].min);
      loadFrameVertex(in,frames[framenum].max);
      // Times stay cumulative here; getFrameDelayMillis turns them into per-frame delays.
      frames[framenum].time=new float[frames[framenum].num_SimpleFrames];
      frames[framenum].simple_Frames=new MDLSimpleFrame[frames[framenum].num_SimpleFrames];

      showStatus("MDLView: Time values for frames in group");
      for(k=0; k<frames[framenum].num_SimpleFrames; k++)
      {
        frames[framenum].time[k]=readFloat(in);
      }

      byte[] sBuffer=new byte[16];
      for(k=0; k<frames[framenum].num_SimpleFrames; k++)
      {
        frames[framenum].simple_Frames[k]=new MDLSimpleFrame(num_vertices);
        loadFrameVertex(in,frames[framenum].simple_Frames[k].min);
        loadFrameVertex(in,frames[framenum].simple_Frames[k].max);
        
        for(int j=0; j<sBuffer.length; j++)
        {
          sBuffer[j]=(byte)(in.read());
        }
        // Unlike readSingleFrame, the name keeps all 16 bytes, including any trailing zero bytes.
        frames[framenum].simple_Frames[k].name=new String(sBuffer);
        showStatus("MDLView: Frame name is "+frames[framenum].simple_Frames[k].name);

        for(int z=0; z<num_vertices; z++)
        {
          loadFrameVertex(in,frames[framenum].simple_Frames[k].frameVerts[z]);
        }
      } //simple frames?
  }

  /**
   * Skips 8+num*(4*num_vertices+28) bytes after the count, matching readGroupFrame; with 3 simple
   * frames of 100 vertices that is 1292 bytes.
   */
  protected void skipGroupFrame(InputStream in) throws IOException
  {
    showStatus("MDLView: Skipping frame group");
    int num=readInt(in);
    skip(8,in); //loopDuration + vertex
    for(k=0; k<num; k++)
      skip(4,in);
    // Min and max vertex per simple frame, 8 bytes each, kept apart from the name and vertex bytes
    // skipped next.
    skip(8*num,in);
    skip(num*(4*num_vertices+16),in);
  }
}
