/*
 * Loads example/cube.mdl straight into MDLquakeModel, bypassing any applet, using a tracker that
 * ignores its callbacks. Each load waits until the model is ready and has no error. The tests then
 * check which frames and skins a chosen list keeps, how stepping wraps through single entries and
 * groups, and where seam vertices land on back triangles.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.File;
import org.junit.jupiter.api.Test;

class MDLquakeModelTest {

  /** Loads example/cube.mdl: frames cube, group (grow1, grow2), squash, tall; skins single, group of two. */
  static MDLquakeModel load(int[] frames,int[] skins) throws Exception {
    MDLquakeModel model=new MDLquakeModel();
    model.setModelTracker(new MDLModelTracker() {
      public void modelReady() {}
      public void showStatus(String s) {}
      public void debugOut(String s) {}
    });
    model.readModel(new File("example/cube.mdl").toURI().toURL(),frames,skins,0);
    Host.waitFor("the model",() -> model.getModelReady());
    assertFalse(model.getModelError());
    return model;
  }

  /**
   * The value {-1} asks for all frames or all skins, the same value that intArrayFromString gives
   * for an unreadable list.
   */
  static final int[] all={-1};

  @Test
  void chosenFramesLoadPastSkippedSingleAndGroupFrames() throws Exception {
    MDLquakeModel model=load(new int[] {0,2},all);
    // Only cube and squash are loaded, out of the file's four frames, counting the group as one.
    assertEquals("2/4",model.getFramesString());
    assertEquals("cube",model.getFrameName());
    model.nextFrame();
    assertEquals("squash",model.getFrameName());
    // squash is 7 wide and 3 high: trivertex 116 scaled by 0.25 and moved by -32
    assertEquals(-3f,model.getVertexZ(0));
    assertEquals(-7f,model.getVertexX(0));

    model=load(new int[] {1,3},all);
    assertEquals("grow1",model.getFrameName().trim());
    model.nextFrame();
    // Inside the group the steps go from grow1 to grow2, then out to tall.
    model.nextFrame();
    assertEquals("tall",model.getFrameName());
    assertEquals(8f,model.getVertexZ(7));
  }

  @Test
  void chosenSkinsLoadPastSkippedOnes() throws Exception {
    MDLquakeModel model=load(all,new int[] {1});
    // Only skin 1, the group of two, is loaded.
    assertEquals("1/2",model.getSkinsString());
    byte first=model.getTexel((short)0,(short)0);
    model.nextSkin();
    // Stepping stays at index 0, the group, but moves to its other skin, so the texel changes.
    assertEquals(0,model.getCurrentSkinIndex());
    assertNotEquals(first,model.getTexel((short)0,(short)0));
  }

  @Test
  void framesAndSkinsWrapAcrossGroups() throws Exception {
    MDLquakeModel model=load(all,all);
    // Stepping back from cube wraps around to tall.
    model.lastFrame();
    assertEquals("tall",model.getFrameName());
    model.nextFrame();
    model.nextFrame();
    model.nextFrame();
    // From tall, three steps go to cube, then grow1, then grow2.
    assertEquals("grow2",model.getFrameName().trim());
    assertEquals(200,model.getFrameDelayMillis());
    model.nextFrame();
    assertEquals("squash",model.getFrameName());
    model.lastFrame();
    // Stepping back from squash goes to the group's last frame.
    assertEquals("grow2",model.getFrameName().trim());

    byte skin0=model.getTexel((short)0,(short)0);
    model.lastSkin();
    assertEquals(1,model.getCurrentSkinIndex());
    byte skin1b=model.getTexel((short)0,(short)0);
    model.lastSkin();
    // A second step back stays in the group but shows its other skin.
    assertEquals(1,model.getCurrentSkinIndex());
    assertNotEquals(skin1b,model.getTexel((short)0,(short)0));
    model.nextSkin();
    model.nextSkin();
    assertEquals(0,model.getCurrentSkinIndex());
    assertEquals(skin0,model.getTexel((short)0,(short)0));
  }

  @Test
  void seamVerticesMoveHalfASkinOnBackTriangles() throws Exception {
    MDLquakeModel model=load(all,all);
    // vertex 2 lies on the seam at s=4; triangle 0 faces front, triangle 6 does not
    assertEquals(4,model.getSkinVertexS(0,2));
    // On the back triangle the seam vertex's s grows by 16, half of the 32 texel skin: 4 + 16 =
    // 20.
    assertEquals(4+16,model.getSkinVertexS(6,2));
    // Vertex 0 is not on the seam, so it keeps its s of 1 even on the back triangle.
    assertEquals(1,model.getSkinVertexS(6,0));
  }
}
