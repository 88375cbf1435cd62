/*
 * Builds a square grid of byte cell codes for one level and scatters sprites over it. start() must
 * run first: it creates the pieces and items vectors, resets TileCache and calls generate().
 * generate() walls the grid in, cuts an opening in the middle of each side and registers each cell
 * code with TileCache; only after that does start() build the tiles array that getTile() reads.
 * getTileAt() turns a cell code into a tile; positions off the grid give -1 and so a null tile.
 * The entry side is kept from one level to the next unless it is set negative, in which case
 * generate() picks a new one.
 */
package unnamed;

import java.util.Vector;

public class Board {

    private int level;
    private Tile[] tiles;
    /**
     * Cell codes indexed [row][column]; generate() replaces the array, so its size follows the
     * level.
     */
    private byte[][] cells;
    /**
     * Read through readFlag as unsigned bytes.
     */
    private byte[][] flags;
    private int width;
    private int height;
    private World world;
    public Vector pieces;
    public Vector items;
    /**
     * Holds one of the side codes 0, 8, 16 or 24 used by placeOpening (top, right, bottom, left);
     * a negative value makes generate() choose one.
     */
    private int entrySide;
    /**
     * Set to the level; it is the total amount of type 10/11 pieces and also sets how many type 14
     * items appear.
     */
    private int count;

    public Board(World world) {
        this.world = world;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Generira nivo.
     * 
     * @param i level
     */
    public void generate(int i) {
        // The side grows by one cell every two levels: levels 1 and 2 give 16, level 3 gives 17,
        // level 5 gives 18.
        width = 16+(i-1)/2;
        height = 16+(i-1)/2;
        cells = new byte[height][width];
        flags = new byte[height][width];

        int j, k;
        for (j = 0; j < height; j++) {
            for (k = 0; k < width; k++) {
                cells[j][k] = 0;
            }
        }

        // narisemo obrobo
        for (j = 0; j < height; j++) {
            // The two outermost rings get 13; the third ring gets edge codes (8 left and 4 right
            // here, 2 top and 6 bottom below) and then the four corner codes.
            for (k = 0; k < 2; k++) {
                cells[j][k] = 13;
                cells[j][width-k-1] = 13;
            }
            // Rows 2 and height-3 are skipped so the corner cells of the third ring are left for
            // the corner assignments.
            if (j > 2 && j < height-2-1) {
                cells[j][2] = 8;
                cells[j][width-2-1] = 4;
            }
        }
        for (k = 0; k < width; k++) {
            for (j = 0; j < 2; j++) {
                cells[j][k] = 13;
                cells[height-j-1][k] = 13;
            }
            if (k > 2 && k < width-2-1) {
                cells[2][k] = 2;
                cells[height-2-1][k] = 6;
            }
        }
        cells[2][2]= 1;
        cells[2][width-2-1]= 3;
        cells[height-2-1][2]= 7;
        cells[height-2-1][width-2-1]= 5;

        // A negative entry side picks one of four at random; a non-negative one is kept.
        if (entrySide < 0) {
            // Scales the draw to a multiple of 8 so it matches placeOpening's side cases.
            entrySide = World.nextInt(4) * 8;
        }
        // narisemo odprtine na sredini stranic
        placeOpening(0);
        placeOpening(16);
        placeOpening(8);
        placeOpening(24);

        // poberemo platne ploscice iz predpomnilnika
        for (j = 0; j < height; j++) {
            for (k = 0; k < width; k++) {
                // Registers each code on the grid with TileCache ahead of TileCache.buildTiles in
                // start().
                TileCache.require(cells[j][k]);
            }
        }
        TileCache.require(13);

        // narisemo figure tipa 10 ali 11
        count = i;
        // The min() caps the last group so the amounts add up to exactly count; e.g. at level 3
        // with draws of 2 and 2, the groups become 2 and then 1.
        for (j = 0; j < count; ) {
            // kolicina v figuri
            k = Math.min(count - j, 1 + World.nextInt(2));
            FrameSprite p = ObjectFactory.createObject(world, 10 + World.nextInt(2));
            placePiece(p);
            pieces.addElement(p);
            p.amount = k;
            j += k;
        }

        // narisemo figuro tipa 0
        FrameSprite p = ObjectFactory.createObject(world, 0);
        placePiece(p);
        pieces.addElement(p);

        // narisemo ostale figure
        for (j = 0; j < 24 + (i-1); j++) {
            int r = 0;
            // r starts at 0 to force a first draw; drawing repeats until the type is none of 0,
            // 10, 11 or 14, which are placed separately.
            while (r == 0 || r == 10 || r == 11 || r == 14) {
                r = World.nextInt(15);
            }
            p = ObjectFactory.createObject(world, r);
            placePiece(p);
            pieces.addElement(p);
        }

        // narisemo figure tipa 14
        for (j = 0; j < (count + 5) / 6; j++) {
            p = ObjectFactory.createObject(world, 14);
            placePiece(p);
            items.addElement(p);
        }

    }

    public Tile getTile(int i) {
        // Only codes 0 to 17 map to a tile; anything else, including getCell's -1, gives null.
        if (i >= 0 && i < 18) {
            return tiles[i];
        }
        return null;
    }

    public int getCell(int x, int y) {
        // x is the column and y the row, matching the [row][column] layout.
        if (x >= 0 && y >= 0 && y < height && x < width) {
            return cells[y][x];
        }
        return -1;
    }

    public int getFlag(int x, int y) {
        if (x >= 0 && y >= 0 && y < height && x < width) {
            return readFlag(y, x);
        }
        return -1;
    }

    public Tile getTileAt(int x, int y) {
        return getTile(getCell(x, y));
    }

    /**
     * Pripravimo nivo.
     */
    public void start(int l) {
        // generate() adds to these vectors, so they must exist before it runs.
        pieces = new Vector();
        items = new Vector();
        level = l;
        TileCache.reset();
        generate(l);
        // Built after generate() so the cache has been told every code of the new grid.
        tiles = TileCache.buildTiles(tiles);
    }

    private int readFlag(int row, int col) {
        int i = flags[row][col];
        // A negative byte plus 256 gives its unsigned value, e.g. -1 becomes 255, so flags range
        // from 0 to 255.
        if (i < 0) {
            i = 256 + i;
        }
        return i;
    }

    private void placePiece(FrameSprite p) {
        int i = p.getWidth();
        int j = p.getHeight();
        // The shift binds looser than +, so the whole sum is shifted and positions carry 8
        // fraction bits. For a 16-cell board and a 16-wide piece, x = (56 + r) << 8 with r from
        // World.nextInt(144).
        int x = 48+p.getWidth()/2+World.nextInt((width-2-4)*16-i)<<8;
        int y = 48+p.getHeight()/2+World.nextInt((height-2-4)*16-j)<<8;
        p.setPosition(x, y);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private void placeOpening(int side) {
        // Each opening is centred on the middle cell: columns i-2 to i+2 on the top and bottom,
        // rows j-2 to j+2 on the left and right, with the middle three cleared.
        int i = width/2;
        int j = height/2;
        int k;
        switch (side) {
            case 0:
                // zgornja stranica
                cells[2][i-2] = 12;
                cells[2][i-1] = 0;
                cells[2][i] = 0;
                cells[2][i+1] = 0;
                cells[2][i+2] = 11;
                for (k = 1; k >= 0; k--) {
					cells[k][i-2] = 8;
                    cells[k][i-1] = 0;
                    cells[k][i] = 0;
                    cells[k][i+1] = 0;
                    cells[k][i+2] = 4;
                }
                // On every side but the entry side the outermost gap cells are filled, here with
                // 14; the other cases do the same with 17, 15 and 16.
                if (entrySide != 0) {
                    cells[0][i-1] = 14;
                    cells[0][i] = 14;
                    cells[0][i+1] = 14;
                }
                break;
            case 8:
                // desna stranica
                cells[j-2][width-2-1] = 11;
                cells[j-1][width-2-1] = 0;
                cells[j][width-2-1] = 0;
                cells[j+1][width-2-1] = 0;
                cells[j+2][width-2-1] = 9;
                for (k = width-2; k < width; k++) {
                    cells[j-2][k] = 2;
                    cells[j-1][k] = 0;
                    cells[j][k] = 0;
                    cells[j+1][k] = 0;
                    cells[j+2][k] = 6;
                }
                if (entrySide != 8) {
                    cells[j-1][width-1] = 17;
                    cells[j][width-1] = 17;
                    cells[j+1][width-1] = 17;
                }
                break;
            case 16:
                // spodnja stranica
                cells[height-2-1][i-2] = 10;
                cells[height-2-1][i-1] = 0;
                cells[height-2-1][i] = 0;
                cells[height-2-1][i+1] = 0;
                cells[height-2-1][i+2] = 9;
                for (k = height-2; k < height; k++) {
                    cells[k][i-2] = 8;
                    cells[k][i-1] = 0;
                    cells[k][i] = 0;
                    cells[k][i+1] = 0;
                    cells[k][i+2] = 4;
                }
                if (entrySide != 16) {
                    cells[height-1][i-1] = 15;
                    cells[height-1][i] = 15;
                    cells[height-1][i+1] = 15;
                }
                break;
            case 24:
                // leva stranica
                cells[j-2][2] = 12;
                cells[j-1][2] = 0;
                cells[j][2] = 0;
                cells[j+1][2] = 0;
                cells[j+2][2] = 10;
                for (k = 1; k >= 0; k--) {
					cells[j-2][k] = 2;
                    cells[j-1][k] = 0;
                    cells[j][k] = 0;
                    cells[j+1][k] = 0;
                    cells[j+2][k] = 6;
                }
                if (entrySide != 24) {
                    cells[j-1][0] = 16;
                    cells[j][0] = 16;
                    cells[j+1][0] = 16;
                }
                break;
        }
    }

    public int getEntrySide() {
        return entrySide;
    }

    public void setEntrySide(int entrySide) {
        this.entrySide = entrySide;
    }

}
