/*
 * Loads a sprite sheet from a binary stream and draws its frames. load reads fields in a fixed
 * order: kind and count, image-region records, frames with their pieces and optional boxes, cycles
 * with sizes and tags, then motions. drawFrame uses a frame's offset and span to walk its
 * four-byte pieces. It looks up each piece's region in coords, applies flips, clips to the 128×128
 * screen and draws through BattleCanvas.drawRegion. load must run first, and image, which load
 * doesn't set, must be assigned before drawing.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

  public int kind;
  public int count=-1;
  public Image image;
  public short[] coords;
  public short[] frameBoxes;
  public byte[] spans;
  public short[] offsets;
  public byte[] pieceData;
  public byte[] sizes;
  public byte[] tags;
  public byte[][] cycles;
  public short[] motions;
  public boolean wide;
  
  public static int[] spriteKinds;
  public static long[] tmpLongs;

  /**
   * Set whenever any sheet draws a piece and never reset in this class.
   */
  public static boolean clipped = false;
  public static int lastWidth;

  public SpriteSheet () {
  }
  
  /**
   * The stream must match the read order exactly, or every later field is misread. A failed read
   * inside the cycles loop is swallowed, and that cycle's bytes and tag stay zero.
   */
  public void load (DataInputStream in, int index) throws Exception {

    kind = BattleCanvas.readInt(in);
    count = BattleCanvas.readUnsignedShort(in);
    int n = BattleCanvas.readUnsignedShort(in);
    coords = new short[(n * 4)];
    wide = false;
    // Because wide is always false here, recordLength is 4 and each coords record is four shorts:
    // sx, sy, w, h.
    int recordLength = wide ? 2 : 4;
    for( int i = 0; i < n; i++ )
      for( int j = 0; j < recordLength; j++ )
        coords[i*recordLength+j] = BattleCanvas.readShort(in);
    
    n = BattleCanvas.readUnsignedShort(in);
    // Each span has eight frameBoxes values, four for flag 0x80 and four for 0x40. A span without
    // a flag keeps zeros there.
    frameBoxes = new short[(n << 3)];
    spans = new byte[n];
    offsets = new short[n];
    short pieceIndex = 0;
    
    // The stored value counts pieces. Each piece takes four bytes: coord index, transform bits, x
    // offset and y offset.
    n = BattleCanvas.readUnsignedShort(in) << 2;
    pieceData = new byte[n];
    
    for( int i = 0; i < spans.length; i++ ) {
      final int flags = BattleCanvas.readUnsignedByte(in);
      final int numberOfPieces = BattleCanvas.readUnsignedByte(in);
      
      spans[i] = (byte)numberOfPieces;
      // Offsets count pieces, not bytes. For frames of 3 and 2 pieces, the offsets are 0 and 3,
      // and the second frame's bytes start at 12.
      offsets[i] = pieceIndex;
     
      int offs = pieceIndex << 2;
      pieceIndex = (short)(pieceIndex + numberOfPieces);
      int byteCount = numberOfPieces << 2;
      
      while( --byteCount >= 0 )
        pieceData[offs++] = BattleCanvas.readSignedByte(in);
      
      // optional extra values, present when the flag bits are set
      if ((flags & 0x80) != 0) {
        frameBoxes[(i << 3)] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 1] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 2] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 3] = BattleCanvas.readSignedByte(in);
      }
      if ((flags & 0x40) != 0) {
        frameBoxes[(i << 3) + 4] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 5] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 6] = BattleCanvas.readSignedByte(in);
        frameBoxes[(i << 3) + 7] = BattleCanvas.readSignedByte(in);
      }
    }
    n = BattleCanvas.readUnsignedShort(in);
    int size = 0;
    sizes = new byte[n];
    cycles = new byte[n][];
    tags = new byte[n];
    
    for( int j = 0; j < n; j++ ) {
      size = BattleCanvas.readUnsignedByte(in);
      sizes[j] = (byte)size;
      // Each cycle holds size pairs of bytes, so size 3 reads 6 bytes.
      cycles[j] = new byte[size << 1];
      try {
        BattleCanvas.readBytes(in, cycles[j], 0, size << 1);
        tags[j] = (byte)BattleCanvas.readUnsignedByte(in);
      } catch (Exception e) {
      }
    }
    
    // The stored value is one less than the record count, so 0 means one motions record of four
    // shorts.
    n = BattleCanvas.readUnsignedByte(in);
    n++;
    motions = new short[(n << 2)];
    
    for( int i = 0; i < n; i++ ) {
      motions[(i << 2) + 0] = BattleCanvas.readShort( in );
      motions[(i << 2) + 1] = BattleCanvas.readShort( in );
      motions[(i << 2) + 2] = BattleCanvas.readShort( in );
      motions[(i << 2) + 3] = BattleCanvas.readShort( in );
    }
  }

  public void drawFrame (int subFrame, int frame, int x, int y, boolean flipX, boolean flipY) {
    
    int sx, sy, coordIndex, w, h;
    int dx, dy;
    int transform;
    int clipL, clipT, clipR, clipB;
    byte[] pieceBytes = pieceData;
    int start = offsets[frame] << 2;
    int end = start + (spans[frame] << 2);

    for( int j = start; j < end; j += 4 ) {
      // The top two bits of the second byte give a drawRegion transform from 0 to 3.
      transform = (pieceBytes[j + 1] & 0xff) >> 6;
      if( wide ) {
        // The wide layout uses a 14-bit index and two-short records with no source position.
        coordIndex = ((pieceBytes[j] & 0xff) + ((pieceBytes[j + 1] & 0x3f) << 8)) << 1;
        sx = 0;
        sy = 0;
        w = coords[coordIndex];
        h = coords[coordIndex + 1];
      } else {
        coordIndex = (pieceBytes[j] & 0xff) << 2;
        sx = coords[(coordIndex)];
        sy = coords[(coordIndex + 1)];
        w = coords[(coordIndex + 2)];
        h = coords[(coordIndex + 3)];
      }
      
      if( flipX ) {
        // Flipping negates the piece offset and toggles the matching transform bit.
        dx = x - pieceBytes[(j + 2)];
        transform = transform ^ 2;
      } else {
        dx = x + pieceBytes[(j + 2)];
      }
      if( flipY ) {
        dy = y - pieceBytes[(j + 3)];
        transform = transform ^ 1;
      } else {
        dy = y + pieceBytes[(j + 3)];
      }
      
      // A mirrored piece is shifted left by its width. For example, x=50, offset 10 and w=16
      // unflipped span 60..76; flipped, dx becomes 40 and then 24, so the piece spans 24..40.
      if ((transform & 2) != 0) {
        dx -= w;
      }
      
      if ((transform & 1) != 0) {
        dy -= h;
      }
      
      clipL = dx;
      clipT = dy;
      clipR = dx + w;
      clipB = dy + h;
      
      // Only the right and bottom edges are clamped to the 128-pixel screen.
      if (clipR > 128) {
        clipR = 128;
      }
      if (clipB > 128) {
        clipB = 128;
      }
      
      // Pieces may not draw into the HUD rows unless BattleCanvas.drawing is set.
      int visibleTop = BattleCanvas.hudHeight;
      if( BattleCanvas.drawing )
        visibleTop = 0;
      
      // Pieces lying wholly left of the screen or above visibleTop are skipped.
      if (clipR > 0 && clipB > visibleTop) {
        if( clipR - clipL > 0 && clipB - clipT > 0 ) {
          BattleCanvas.graphics.setClip(clipL, clipT, clipR - clipL, clipB - clipT);
          clipped = true;
          BattleCanvas.drawRegion(image, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
          lastWidth = w;
          // The clip is reset to the full screen after each piece.
          BattleCanvas.graphics.setClip(0, 0, 128, 128);
        }
      }
    }
  }
}
