/*
 * Builds a level's tile set on demand. Callers first call reset, then mark each needed tile index
 * with require, then call buildTiles. Tile images load lazily into a cache that exists only while
 * buildTiles runs, so getTileImage returns null outside it. Indices 14 to 17 are kind-1 tiles that
 * share the grass image, and every other index uses the image with the same number.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class TileCache
{
    private static boolean [] needed;
    private static Image [] imageCache;
    
    private TileCache()
    {
    }
    
    public static void reset()
    {
        // Since buildTiles and require read these flags, reset must run before both, or needed is
        // still null.
        needed = new boolean [18];
        for (int i = 0; i < 18; i++)
        {
            needed[i] = false;
        }
    }
    
    public static Tile[] buildTiles(Tile[] tiles)
    {
        imageCache = new Image[14];
        if (tiles == null)
        {
            tiles = new Tile[18];
        }
        // A tile that is still needed and already built is kept, so passing in the previous array
        // reuses it; unneeded entries are set to null.
        for (int i = 0; i < 18; i++)
        {
            if (needed[i])
            {    
                if (tiles[i] == null)
                {
                    tiles[i] = createTile(i);
                }
            }
            else
            {
                tiles[i] = null;
            }
        }
        // Release the images cached while building
        for (int i = 0; i < 14; i++)
        {
            imageCache[i] = null;
        }
        // With the cache gone, images that no built tile refers to can be reclaimed by the
        // collection that follows.
        imageCache = null;
        System.gc();
        return tiles;
    }

    public static void require(int index)
    {
        // There is no bounds check, so index must be 0 to 17.
        needed[index] = true;
    }
    
    private static Tile createTile(int index)
    {
        switch (index)
        {
            case 0:
                return new ImageDrawable(0, getTileImage(0), false);
                
	    // These four indices reuse image 0 with kind 1, which matches getTileKind; case 0 differs
	    // from the default only by passing false.
	    case 14: case 15: case 16: case 17:
		return new ImageDrawable(1, getTileImage(0), false);
		
	    default:
                return new ImageDrawable(0, getTileImage(index), true);
        }
    }

    private static Image loadImage(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
	}
        catch (Exception error)
        {
            // On failure the error is reported and null is returned.
            Log.showError("error loading image " + path + " - " + error);
	}
        return image;
    }

    public static Image loadTileImage(int index)
    {
        switch(index)
        {
            case 0: return loadImage("/tileset/grass.png");
            case 1: return loadImage("/tileset/edge_tl.png");
            case 2: return loadImage("/tileset/edge_top.png");
            case 3: return loadImage("/tileset/edge_tr.png");
            case 4: return loadImage("/tileset/edge_right.png");
            case 5: return loadImage("/tileset/edge_br.png");
            case 6: return loadImage("/tileset/edge_bottom.png");
            case 7: return loadImage("/tileset/edge_bl.png");
            case 8: return loadImage("/tileset/edge_left.png");
            case 9: return loadImage("/tileset/edge_otl.png");
            case 10: return loadImage("/tileset/edge_otr.png");
            case 11: return loadImage("/tileset/edge_obl.png");
            case 12: return loadImage("/tileset/edge_obr.png");
            case 13: return loadImage("/tileset/dirt.png");
        }
        return null;
    }
    
    public static Image getTileImage(int index)
    {
        // For example, index 13 loads dirt.png, while 14 or -1 returns null without loading
        // anything.
        if (index < 0 || index >= 14 || imageCache == null)
        {
            return null;
        }
        if (imageCache[index] == null)
        {
            imageCache[index] = loadTileImage(index);
        }
        if (imageCache[index] == null)
        {
            Log.logDebug("Error loading " + index + " image!");
        }
        return imageCache[index];
    }
    
    public static int getTileKind(int index)
    {
        switch (index)
	{
            case 14: case 15: case 16: case 17:
            return 1;
	}
        return 0;
    }
}
