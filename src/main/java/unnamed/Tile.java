/*
 * Base for map tiles: it stores a layer number and a solid flag, which Chaser's collision reads
 * through getSolid. Subclasses supply draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tile
{
    
    private boolean solid;
    private int layer;

    public Tile(int layer, boolean solid)
    {
        this.layer = layer;
        this.solid = solid;
    }

    public abstract void draw(Graphics g, int x, int y, int tileIndex);

    public boolean getSolid()
    {
        return solid;
    }

}
