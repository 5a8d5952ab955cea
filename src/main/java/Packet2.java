/**
 * Pairs a destination byte array with tile coordinates widened from byte to short.
 */
public final class Packet2 {

    public byte destinations[];
    public short tileX, tileY;
    
    public Packet2(TileMap tilemap, byte x, byte y, byte data[]) {
        this.destinations = data;
        this.tileX = x;
        this.tileY = y;
    }
}
