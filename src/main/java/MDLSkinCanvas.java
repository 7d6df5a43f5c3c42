/*
 * Canvas sized to the model's skin width and height that shows the skin image, which it takes from
 * the view canvas once at construction. paint draws that image only when the model reports at
 * least one skin; because the image is not fetched again, a later skin change needs a new canvas.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class MDLSkinCanvas extends Canvas {

  Dimension size=new Dimension();
  MDLModel myModel;
  MDLViewCanvas myCanvas;
  Image myPic;

  public MDLSkinCanvas(MDLModel m,MDLViewCanvas c) {
    size.width=m.getSkinWidth();
    size.height=m.getSkinHeight();
    resize(size);
    myModel=m;
    myCanvas=c;
    myPic=myCanvas.getSkinImage();
    repaint();
  }

  public Dimension getMinimumSize(){return size;}


  public void paint(Graphics g){
    if (myModel.getNumberOfSkins()>0) {
      g.drawImage(myPic,0,0,size.width,size.height,this);
    }
  }

}
