import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleCanvas extends FullCanvas implements Runnable {
	public byte mode;
	
	public static Graphics screenGraphics;
	public static DirectGraphics directGraphics;
	public Image borderImage;
	
	public static final byte[] byteTable;
	public static int counter2;
	public static int bannerY;
	public static int frameFlags;

	private void drawCard(Graphics g, int x, int y, int w, int h, int pos,
			boolean isSelected) {

		// The background and bevel are drawn first so the selection outline and border tiles paint
		// over them.
		fillTiled(g, x + 2, y + 2, w - 3, h - 5);
		drawBevel(g, x + 4, y + 3, w - 7, h - 7);

		if (isSelected) {

			g.setColor(0);
			g.drawRect(x, y, w, h);
			g.setColor(11045423);
			g.drawRect(x + 1, y + 1, w - 2, h - 2);
			g.setColor(0);
			g.drawLine(x, y + h - 2, x + w, y + h - 2);

			// Tile the top border in 20 pixel pieces, then the remainder
			byte tile;
			// For example, w 50 gives tiles at x and x+20, then a 10 pixel remainder at x+40.
			for (tile = 0; tile < w / 20; tile++) {
				drawRegion(borderImage, 12, 0, 20, 6, 0, x + tile * 20, y, 0);
			}

			if (w % 20 > 0)
				drawRegion(borderImage, 12, 0, w % 20, 6, 0, x + tile * 20, y, 0);

			drawRegion(borderImage, 0, 0, 12, 21, 0, x - 5, y - 9, 0);
			// The right corner is the left corner piece mirrored by transform 2.
			drawRegion(borderImage, 0, 0, 12, 21, 2, x + w - 6, y - 9, 0);
		}
	}

	public static byte readSignedByte(DataInputStream data) throws Exception {
		return (byte) data.readByte();
	}

	public static byte readUnsignedByte(DataInputStream dataInputStream) throws Exception {
		return (byte) (dataInputStream.readByte() & 255);
	}

	public static int readUnsignedShort(DataInputStream stream) throws Exception {
		// The stream is read big-endian. For example, bytes 0x01 0x02 give 258.
		return (stream.readByte() & 255) << 8 | stream.readByte() & 255;
	}

	public static short readShort(DataInputStream stream) throws Exception {
		// The high byte keeps its sign, so the result is in -32768..32767.
		return (short) (stream.readByte() << 8 | stream.readByte() & 255);
	}

	public static int readInt(DataInputStream stream) throws Exception {
		return (stream.readByte() & 255) << 24 | (stream.readByte() & 255) << 16
				| (stream.readByte() & 255) << 8 | stream.readByte() & 255;
	}

	/**
	 * Returns -1 for a null buffer, a range past its end, or a failed read. Bytes read before a
	 * failure stay in the buffer.
	 */
	public static int readBytes(DataInputStream stream, byte[] buffer, int offset, int length)
			throws Exception {
		if (buffer == null) {
			return -1;
		}

		if (offset + length > buffer.length) {
			return -1;
		}

		int count = 0;
		while (count < length) {
			try {
				buffer[offset + count] = stream.readByte();
				++count;
			} catch (Exception e) {
				return -1;
			}
		}

		return count;
	}

	public static void drawRegion(Image image, int srcX, int srcY, int w,
			int h, int trans, int dstX, int dstY, int anchor) {
		try {
			drawRegionTransformed(screenGraphics, image, srcX, srcY, w, h,
					trans, dstX, dstY, anchor);
		} catch (Exception e) {

		}
	}

	/***
	 * Draws an image region with a transform (rotation and/or mirroring)
	 * to the graphics object. Handles anchor point positioning.
	 * @param g Graphics object to render to
	 * @param image Source image
	 * @param srcX Source X coordinate in image
	 * @param srcY Source Y coordinate in image
	 * @param w Width of region to draw
	 * @param h Height of region to draw
	 * @param transform Transform mode 0-7; bit 4 swaps width and height
	 * @param dstX Destination X coordinate
	 * @param dstY Destination Y coordinate
	 * @param anchor Anchor flags (0x20 bottom, 8 right, 1 horizontal center, 2 vertical center)
	 */
	public static void drawRegionTransformed(Graphics g, Image image, int srcX, int srcY,
			int w, int h, int transform, int dstX, int dstY, int anchor) {

		// Bit 4 means the region turns a quarter, so its on-screen box is h wide and w tall.
		// Anchor offsets and the clip use the swapped sizes.
		if ((4 & transform) != 0) {
			if (anchor != 0) {

				if ((anchor & 0x20) != 0)
					dstY -= w;
				if ((anchor & 8) != 0)
					dstX -= h;
				if ((anchor & 1) != 0)
					dstX -= h >> 1;
				if ((anchor & 2) != 0)
					dstY -= w >> 1;
			}
			g.clipRect(dstX, dstY, h, w);
		} else {
			if (anchor != 0) {

				if ((anchor & 0x20) != 0)
					dstY -= h;
				if ((anchor & 8) != 0)
					dstX -= w;
				if ((anchor & 1) != 0)
					dstX -= w >> 1;
				if ((anchor & 2) != 0)
					dstY -= h >> 1;
			}
			g.clipRect(dstX, dstY, w, h);
		}

		// Determine mirror mode and transformed coordinates based on transform type
		int mirrorMode = 0;
		int offsetX = 0;
		int offsetY = 0;
		// The whole image is drawn transformed, and the clip shows only the region. The offset is
		// where the region lands inside the transformed image. For example, with case 2, an image
		// 40 wide, srcX 0 and w 12 give offsetX 28, so the image is drawn 28 pixels left of dstX.
		switch (transform) {
			case 0:
				g.drawImage(image, dstX - srcX, dstY - srcY, 0);
				// Case 0 returns early, so it must reset the clip itself. Any clip the caller had
				// set is replaced by the full 128x128 area.
				g.setClip(0, 0, 128, 128);
				return;
			case 1:
				mirrorMode = 8372;
				offsetX = srcX;
				offsetY = image.getHeight() - (srcY + h);
				break;
			case 2:
				mirrorMode = 8192;
				offsetX = image.getWidth() - (srcX + w);
				offsetY = srcY;
				break;
			case 3:
				mirrorMode = 180;
				offsetX = image.getWidth() - (srcX + w);
				offsetY = image.getHeight() - (srcY + h);
				break;
			case 4:
				mirrorMode = 8462;
				offsetX = srcY;
				offsetY = srcX;
				break;
			case 5:
				mirrorMode = 270;
				offsetX = image.getHeight() - (srcY + h);
				offsetY = srcX;
				break;
			case 6:
				mirrorMode = 90;
				offsetX = srcY;
				offsetY = image.getWidth() - (srcX + w);
				break;
			case 7:
				mirrorMode = 8282;
				offsetX = image.getHeight() - (srcY + h);
				offsetY = image.getWidth() - (srcX + w);
				break;
			// A transform outside 0-7 draws the whole image unflipped at dstX, dstY, still clipped
			// to the region.
			default:
				break;
		}
		directGraphics.drawImage(image, dstX - offsetX, dstY - offsetY, 0, mirrorMode);
		g.setClip(0, 0, 128, 128);

	}

	/**
	 * Measures the number of characters that fit on one line before wrapping.
	 * Returns the index after the last character that fits, or 0 if all fit.
	 */
	public static int measureLineLength(String text, Font font, int maxWidth) {
		int currentWidth = 0;
		for (int i = 0; i < text.length(); ++i) {
			char currentChar = text.charAt(i);
			if (currentChar == 10) {
				return i + 1;
			}
			currentWidth += font.charWidth(currentChar);
			if (currentWidth > maxWidth) {
				return i;
			}
		}
		return 0;
	}

	public static int drawWrappedText(Graphics graphics, String text, int maxWidth,
			int startX, int startY, int lineHeight, int anchor) {
		int lineLength;
		// On 0 the loop ends and the rest of the text is drawn unwrapped as the last line, even if
		// it is empty.
		while ((lineLength = measureLineLength(text, graphics.getFont(), maxWidth)) != 0) {
			String lineText;
			graphics.setColor(0xffcc00);
			boolean isNewlineChar = text.charAt(lineLength - 1) == 10;
			if (isNewlineChar) {
				lineText = text.substring(0, lineLength - 1);
			} else {
				lineText = text.substring(0, lineLength);
			}
			graphics.drawString(lineText, startX, startY, anchor);
			text = text.substring(lineLength, text.length());
			startY += lineHeight;
		}
		graphics.setColor(0xffcc00);
		graphics.drawString(text, startX, startY, anchor);
		// This is the y below the last line drawn. For example, startY 10 and lineHeight 12 with
		// two lines draw at 10 and 22 and return 34.
		return startY + lineHeight;
	}

	public static int drawWrappedTextAlt(Graphics graphics, String text, int maxWidth,
			int startX, int startY, int lineHeight, int anchor) {
		int lineLength;
		while ((lineLength = measureLineLength(text, graphics.getFont(), maxWidth)) != 0) {
			String lineText;
			graphics.setColor(0xfff211);
			boolean isNewlineChar = text.charAt(lineLength - 1) == 10;
			if (isNewlineChar) {
				lineText = text.substring(0, lineLength - 1);
			} else {
				lineText = text.substring(0, lineLength);
			}
			graphics.drawString(lineText, startX, startY, anchor);
			text = text.substring(lineLength, text.length());
			startY += lineHeight;
		}
		graphics.setColor(0xfff211);
		graphics.drawString(text, startX, startY, anchor);
		return startY + lineHeight;
	}

	public static void logException(String message, Exception exception) {

		screenGraphics.setColor(0xff0000);

		// Anchor 20 is TOP | LEFT.
		screenGraphics.drawString(message, 10, 10, 20);
		screenGraphics.drawString(exception.toString(), 0, 50, 20);

		System.out.println(new StringBuffer("Catch Exception in: ").append(message).toString());

		exception.printStackTrace();

	}

	/**
	 * Returns null if the image cannot be created, so callers must allow for null.
	 */
	public static Image loadImage(String path) {
		Image loadedImage = null;
		try {
			loadedImage = Image.createImage(path);

		} catch (Exception e) {
			logException(
					new StringBuffer("CGame createImage=").append(path).toString(),
					e);
		}
		return loadedImage;
	}

	public static void resetClip() {
		screenGraphics.setClip(0, 0, 128, 128);
	}
}
