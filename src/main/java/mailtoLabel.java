/*
 * Draws a text string as a clickable mail link on an AWT canvas: the text turns red while the
 * pointer is over it and blue otherwise. A click asks the applet context to open a mailto URL
 * built from the address. Each paint recomputes the shared size from the font metrics, so
 * minimumSize and preferredSize report the 10 by 10 default until the first paint.
 */
import java.applet.AppletContext;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

public class mailtoLabel extends Canvas {

        URL myURL;
        AppletContext myAPC;
        boolean mouseIn = false;
        String myText;

    public mailtoLabel (AppletContext apc, String text, String address) {

        myText = text;
        myAPC = apc;

        try {
            // A malformed address leaves myURL null; the only effect is the printed message.
            myURL = new URL ("mailto:" + address);
        }
                catch (MalformedURLException e) {

            System.out.println ("MDLView: Error in URL");

        }

    }

    Dimension size = new Dimension (10, 10);

    public boolean mouseEnter (Event e, int x, int y) {

        mouseIn = true;
        repaint ();

        // Returning true marks the event as handled in the AWT 1.0 event model.
        return true;

    }

    public boolean mouseExit (Event e, int x, int y) {

        mouseIn = false;
        repaint ();

        return true;

    }

    public boolean mouseDown (Event e, int x, int y) {

        myAPC.showDocument (myURL);
        return true;

    }

    public void paint (Graphics g) {

        FontMetrics myFM  = g.getFontMetrics ();
        size.width = myFM.stringWidth (myText);
        // Height is the font line height plus three pixels of padding.
        size.height = myFM.getHeight () + 3;
        resize (size);

        if (mouseIn) {
            g.setColor (Color.red);
        }
                else {
            g.setColor (Color.blue);
        }

        // Drawing at the ascent puts the top of the tallest glyphs at y 0.
        g.drawString (myText, 0, myFM.getAscent ());

    }

    public Dimension minimumSize () {

        return size;

    }

    public Dimension preferredSize () {

        return size;

    }

}
