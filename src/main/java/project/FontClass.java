package project;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A bitmap font. Its file is an image of the 95 printable characters, ' ' to '~', in cells of
 * equal width and as high as the font, so the words keep the image's own colour.
 */
public class FontClass {
    Image img;
    int width, height;
    public static FontClass factory(String path, int size) throws IOException{
        FontClass f = new FontClass();
        f.img = Image.createImage(path);
        f.width = f.img.getWidth()/95;
        f.height = size;
        return f;
    }
    /**
     * Places the words around x, y as the anchor says (LEFT or TOP when it names neither).
     * Characters outside ' '..'~' leave a blank cell.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor){
        if((anchor&Graphics.HCENTER)!=0) x -= s.length()*width/2;
        else if((anchor&Graphics.RIGHT)!=0) x -= s.length()*width;
        if((anchor&Graphics.VCENTER)!=0) y -= height/2;
        for(int i=0;i<s.length();i++){
            int c = s.charAt(i)-' ';
            if(c>0 && c<95)
                g.drawRegion(img, c*width, 0, width, height, Sprite.TRANS_NONE, x+i*width, y, Graphics.TOP|Graphics.LEFT);
        }
    }
}
