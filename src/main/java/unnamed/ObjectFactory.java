/*
 * Builds sprites for object kinds from a shared image table that loadImages must fill before
 * createObject runs. createObject uses the kind number as the index into that table. Slots 0 to 13
 * come from one packed sheet that shares a single palette, and slot 14 comes from a separate PNG.
 */
package unnamed;

import javax.microedition.lcdui.Image;

////////////////////////////////////////////////////////////////////////////////
//
// class ObjectFactory
//
////////////////////////////////////////////////////////////////////////////////
public class ObjectFactory
{
    public static Image [] images;
    
    public static FrameSprite createObject(World world, int kind)
    {
	FrameSprite sp = null;
	
	switch (kind)
        {
			case 0:
				sp = new FrameSprite(images [0], -4, true, 0);
				break;
			case 1:
				sp = new FrameSprite(images [1], -1, false, 0);
				break;
			case 2:
				sp = new FrameSprite(images [2], -1, false, 0);
				break;
			case 3:
				sp = new FrameSprite(images [3], -1, false, 0);
				break;
			case 12:
				sp = new FrameSprite(images [12], -1, false, 0);
				break;
			case 13:
				sp = new FrameSprite(images [13], -1, false, 0);
				break;
			case 14:
				sp = new TriggerSprite(world, images [14], -2, false, 0);
				break;
			default:
				// Kinds 4 to 11 and any other unlisted kind use their own image with 1 as the
				// second argument; a kind of 15 or more throws, since the table has 15 slots.
				sp = new FrameSprite(images [kind], 1, false, 0);
        }
        return sp;
    }

    public static void loadImages()
    {
	try
	{
	    images = new Image [15];
            byte[] palette = PngUtil.loadPalette("/objects/objects.bin", 14);
            
            for (int i = 0; i < 14; i++)
            {
		SpriteData sprite = PngUtil.loadSpriteSheet("/objects/objects.bin", i);
                images[i] = PngUtil.createPngImage(palette, sprite.pixels, sprite.paletteIndex, 0);
            }
	    // Slot 14 is the one image not taken from the packed sheet; kind 14 uses it for its
	    // TriggerSprite.
	    images [14] = Image.createImage ("/ui/pack.png");
	}
	catch (Exception e)
	{
	    // A failure partway stops the loop, so every slot from the failing one onward stays null.
	    Log.logDebug ("Error loading objects images: " + e);
	}
    }
}
