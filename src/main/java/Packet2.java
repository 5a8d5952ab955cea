public final class Packet2 {

    public byte data[];
    public short offsetX, offsetY;
    
    public Packet2(TileMap tilemap, byte x, byte y, byte data[]) {
        this.data = data;
        this.offsetX = x;
        this.offsetY = y;
    }
}
