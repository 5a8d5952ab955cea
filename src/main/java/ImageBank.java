/*
 * Loads the shared icon images and a table of sprite regions, and draws a sprite by id as a region
 * cut from one of those images. loadResources must run before drawSprite can draw anything.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBank
{
	public static Image[] images;
	public static int[][] spriteTable;
	
	static
	{
		final ImageBank imageBank = new ImageBank();
	}
	
	public static void loadResources() {
		// One try covers every step, so the first failure is printed and skips everything after
		// it, including StageData and PetCard loading.
		try {
			ImageBank.images = new Image[18];
			for (byte i = 0; i < 18; ++i) {
				ImageBank.images[i] = Util.loadImage(new StringBuffer("/Image/icon").append(i).append(".png").toString());
			}
			DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/data/dataImg"));
			int nullCount = 0;
			// After the entry count, each entry is five unsigned bytes: image index, then source
			// x, y, width and height as passed to drawRegion, each 0 to 255.
			final short count = Util.readShortLE(dis);
			ImageBank.spriteTable = new int[count][5];
			for (int i = 0; i < count; i++) {
				ImageBank.spriteTable[i][0] = dis.readUnsignedByte();
				ImageBank.spriteTable[i][1] = dis.readUnsignedByte();
				ImageBank.spriteTable[i][2] = dis.readUnsignedByte();
				ImageBank.spriteTable[i][3] = dis.readUnsignedByte();
				ImageBank.spriteTable[i][4] = dis.readUnsignedByte();
			}
			dis.close();
			StageData.load(dis = new DataInputStream("".getClass().getResourceAsStream("/data/part")));
			dis.close();
			PetCard.loadPetData();
		}
		catch (Exception ex) {
			System.out.println("contructor of OImage");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Draws nothing when the table is missing, the id is out of range or the row's image index
	 * falls outside images.
	 */
	public static void drawSprite(Graphics graphics, final int id, final int x, final int y, final int transform, final int anchor) {
		if(spriteTable != null && id>=0 && id<spriteTable.length && images != null && spriteTable[id][0]>=0 && spriteTable[id][0]<images.length)
			graphics.drawRegion(ImageBank.images[spriteTable[id][0]], spriteTable[id][1], spriteTable[id][2], spriteTable[id][3], spriteTable[id][4], transform, x, y, anchor);
	}
}
