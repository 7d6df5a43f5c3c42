/**
 * Holds one frame's vertices plus min and max vertices. The constructor fills all numVerts slots
 * with new MDLFrameVertex objects, so none of them starts as null.
 */
public class MDLSimpleFrame {
  
  public MDLSimpleFrame (int numVerts) {
    frameVerts=new MDLFrameVertex[numVerts];
    for (int x=0;x<numVerts;x++){frameVerts[x]=new MDLFrameVertex();}
  }
  
  MDLFrameVertex min=new MDLFrameVertex();
  MDLFrameVertex max=new MDLFrameVertex();
  String name;
  MDLFrameVertex[] frameVerts;


}
