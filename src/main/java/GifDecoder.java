/*
 * Decodes a GIF stream into full-size Image frames, each kept in a FrameImage with its delay in
 * milliseconds. decode resets state, then runs readHeader and readFrames. readFrames loops over
 * blocks. Graphic control extensions set transparency, delay and disposal for the next image. Each
 * image descriptor is LZW-decoded into pixelIndices and painted over a base built from the
 * previous frame's disposal. Errors set status, which ends the loops and is returned;
 * getFrameCount and getFrame read the result.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GifDecoder {
	public final int getFrameCount() { return frameCount; }
	public final Image getFrame(int n) { return n >= 0 && n < frameCount ? ((FrameImage) frames.elementAt(n)).image : null; }

	public final static int STATUS_OK = 0;
	public final static int STATUS_FORMAT_ERROR = 1;
	public final static int STATUS_OPEN_ERROR = 2;

	private DataInputStream input;

	private int width, height, globalTableSize, status, globalColors[], localColors[], bgIndex, bgColor,
			previousBackground, frameLeft, frameTop, frameWidth, frameHeight, prevLeft, prevTop, prevWidth, prevHeight;

	private int activeColors[];

	private byte[] blockBuffer = new byte[256];
	private boolean hasGlobalTable, hasLocalTable, interlaced;
	private Image currentImage, previousImage;
	private int transparentIndex, blockSize = 0, localTableSize;

	private int 	pendingDisposal = 0,
			prevDisposal = 0,
			frameDelay;

	private boolean transparentFlag;

	/**
	 * LZW dictionary and output stack, allocated once and reused across frames and decodes; 4096
	 * is the most codes twelve bits allow.
	 */
	private short prefixTable[];
	private byte suffixTable[],
	pixelStack[],
	pixelIndices[];

	private Vector frames;
	private int frameCount;

	public GifDecoder() {
		transparentFlag = false;
		frameDelay = 0;
	}

	public final int decode(DataInputStream is) {
		status = STATUS_OK;
		frameCount = 0;
		frames = new Vector();
		globalColors = null;
		localColors = null;
		// nothing of an earlier image is disposed of into this one
		prevDisposal = 0;

		if (is != null) {
			input = is;
			readHeader();
			if (!hasError()) {
				readFrames();
				if (frameCount < 0) {
					status = STATUS_FORMAT_ERROR;
				}
			}
		} else { status = STATUS_OPEN_ERROR; }

		try { is.close(); } catch (Exception e) { e.printStackTrace(); }
		return status;
	}

	private boolean hasError() {
		return status != STATUS_OK;
	}

	private int readByte() {
		int curByte = 0;
		try {
			curByte = input.read();
		} catch (Exception e) { status = STATUS_FORMAT_ERROR; }

		return curByte;
	}
	/**
	 * Loops because read may return fewer bytes than asked for; a short block sets a format error.
	 * blockSize stays set for the skip loops, where zero ends a sub-block chain.
	 */
	private int readBlock() {
		blockSize = readByte();
		int n = 0;
		if (blockSize > 0) {
			try {
				int count;
				while (n < blockSize) {
					count = input.read(blockBuffer, n, blockSize - n);
					if (count == -1) break;
					n += count;
				}
			} catch (Exception e) { e.printStackTrace(); }

			if (n < blockSize) { status = STATUS_FORMAT_ERROR; }
		}
		return n;
	}

	private int[] readColorTable(int size) {
		byte[] c = new byte[3 * size];
		try { input.readFully(c); } catch (Exception e) { e.printStackTrace(); }
		// Always 256 entries, so any byte index is in range; entries past size stay 0, which
		// plotting treats as transparent. Bytes 0x12, 0x34, 0x56 become 0xff123456.
		int[] tab = new int[256];
		int i = 0;
		int j = 0;
		int r, g, b;
		while (i < size) {
			r = c[j++] & 0xff;
			g = c[j++] & 0xff;
			b = c[j++] & 0xff;
			tab[i++] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}


	private void readFrames() {
		boolean done = false;
		int msize, blockState, i;
		String app;
		while (!done && !hasError()) {
			blockState = readByte();
			switch (blockState) {
				case 0x21:

					switch (readByte()) {
						case 0xf9: 
							readByte(); 
							i = readByte(); 
							// Disposal sits in bits 2-4; 0 is stored as 1 so that the next frame
							// still builds on this one. Delay comes in hundredths of a second and
							// is scaled to ms.
							pendingDisposal = (i & 0x1c) >> 2;
							if (pendingDisposal == 0) pendingDisposal = 1; 
							transparentFlag = (i & 1) != 0; 
							frameDelay = readShort() * 10; 
							transparentIndex = readByte(); 
							readByte(); 
							break;
						case 0xff: 
							readBlock();
							msize = 0;
							app = ""; 
							// The first sub-block holds the 11-character application identifier.
							for (i = 0; i < 11; i++) { 
								app += (char) blockBuffer[msize++];
							} 
							if (app.equals("NETSCAPE2.0")) skipLoopBlocks();
							else { skipSubBlocks(); } 
							break;
						default: 
							skipSubBlocks();
							break;
					} 
					break;

				case 0x2c:
					frameLeft = readShort();
					frameTop = readShort();
					frameWidth = readShort();
					frameHeight = readShort();
					if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
							|| (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
						status = STATUS_FORMAT_ERROR;
						break;
					}
					i = readByte();
					hasLocalTable = (i & 0x80) != 0;
					interlaced = (i & 0x40) != 0;
					// Low three bits n give 2 << n colours: 0 gives 2, 7 gives 256.
					localTableSize = 2 << (i & 7);
					if (hasLocalTable) {
						localColors = readColorTable(localTableSize);
						activeColors = localColors;
					}
					else {
						activeColors = globalColors;
						if (bgIndex == transparentIndex) { bgColor = 0; }
					}
					int savedColor = 0; 
					if (activeColors == null || (transparentFlag
							&& (transparentIndex < 0 || transparentIndex >= activeColors.length))) { status = STATUS_FORMAT_ERROR; } 
					if (hasError()) break;
					// Zeroing the transparent entry makes plotting skip those pixels; savedColor
					// restores it after the frame, since the table serves later frames too.
					if (transparentFlag) { 
						savedColor = activeColors[transparentIndex]; 
						activeColors[transparentIndex] = 0; 
					} 

					msize = frameWidth * frameHeight; 
					if (pixelIndices == null || pixelIndices.length < msize) { pixelIndices = new byte[msize]; } 
					if (prefixTable == null) { prefixTable = new short[4096]; } 
					if (suffixTable == null) { suffixTable = new byte[4096]; } 
					if (pixelStack == null) { pixelStack = new byte[4097]; } 
					int data_size = readByte(); 
					// Above 11 the clear and end codes would not leave room in the 4096-entry
					// table.
					if (data_size < 0 || data_size > 11) {
						status = STATUS_FORMAT_ERROR;
						break;
					}
					// Example: data_size 2 gives clear 4, end 5, first free code 6, and codes 3
					// bits wide.
					int clear = 1 << data_size; 
					int end_of_information = clear + 1; 
					int available = clear + 2; 
					int old_code = -1; 
					int code_size = data_size + 1; 
					int code_mask = (1 << code_size) - 1; 
					for (int code = 0; code < clear; code++) { 
						prefixTable[code] = 0; 
						suffixTable[code] = (byte) code; 
					} 

					int datum = 0, bits = 0, first = 0, count = 0, top = 0, pi = 0, bi = 0; 
					for (i = 0; i < msize;) { 
						if (top == 0) { 
							if (bits < code_size) { 
								if (count == 0) { 
									count = readBlock(); 
									if (count <= 0) break; 
									bi = 0; 
								} 
								// Bits collect least-significant first across sub-blocks until a
								// whole code is available.
								datum += (blockBuffer[bi] & 0xff) << bits; 
								bits += 8; 
								bi++; 
								count--; 
								continue; 
							} 
							int code = datum & code_mask; 
							datum >>= code_size; 
							bits -= code_size; 
							if ((code > available) || (code == end_of_information)) break; 
							if (code == clear) { 
								code_size = data_size + 1; 
								code_mask = (1 << code_size) - 1; 
								available = clear + 2; 
								old_code = -1; 
								continue; 
							} 
							if (old_code == -1) { 
								pixelStack[top++] = suffixTable[code]; 
								old_code = code; 
								first = code; 
								continue; 
							} 
							int in_code = code; 
							// A code not yet in the table stands for the previous string plus its
							// own first byte.
							if (code == available) { 
								pixelStack[top++] = (byte) first; 
								code = old_code; 
							} 
							// Suffixes are pushed while following prefixes back to a root, so
							// popping the stack yields pixels in order.
							while (code > clear) { 
								pixelStack[top++] = suffixTable[code]; 
								code = prefixTable[code]; 
							} 
							first = suffixTable[code] & 0xff; 
							if (available >= 4096) break; 
							pixelStack[top++] = (byte) first; 
							prefixTable[available] = (short) old_code; 
							suffixTable[available] = (byte) first; 
							available++; 
							// When available reaches a power of two the code widens by one bit:
							// mask 7 with available 8 becomes 15.
							if ((available & code_mask) == 0 && (available < 4096)) {
								code_size++; 
								code_mask += available; 
							} 
							old_code = in_code; 
						} 
						top--; 
						pixelIndices[pi++] = pixelStack[top]; 
						i++; 
					} 
					// Pixels the data did not reach are set to index 0.
					for (i = pi; i < msize; i++) { pixelIndices[i] = 0; } 

					skipSubBlocks(); 

					if (hasError()) break;

					int ypos = 0, pass = 1, inc = 8; 
					frameCount++; 
					currentImage = Image.createImage(width, height); 

					int[] dest = new int[width * height]; 

					if (prevDisposal > 0) {
						// apply the previous frame's disposal

						if (prevDisposal == 3) { 
							// frameCount already counts this frame, so getFrame(n - 1) is the
							// frame before the previous one; on the second frame there is none,
							// and the base stays blank.
							int n = frameCount - 2; 
							if (n > 0) { previousImage = getFrame(n - 1); }
							else { previousImage = null; } 
						} 

						if (previousImage != null) {
							previousImage.getRGB(dest, 0, width, 0, 0, width, height);

							// Clears the previous frame's area to its background, or to 0 when
							// this frame has transparency.
							if (prevDisposal == 2) {
								int c = 0;

								if (!transparentFlag) {
									c = previousBackground;
								}

								for (int j = 0; j < prevHeight && prevTop + j < height; j++) { 
									int k = (prevTop + j) * width; 
									int n = k + Math.min(prevLeft + prevWidth, width); 
									for (int l = k + prevLeft; l < n; l++) { dest[l] = c; } 
								} 
							} 
						} 
					}

					for (i = 0; i < frameHeight; i++) {
						// plot image

						int line = i; 
						// Four passes place rows 0, 8, 16…, then 4, 12…, then 2, 6…, then 1, 3…;
						// for height 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
						if (interlaced) { 
							if (ypos >= frameHeight) { 
								switch (++pass) { 
									case 2: 
										ypos = 4; 
										break; 
									case 3: 
										ypos = 2; 
										inc = 4; 
										break; 
									case 4: 
										ypos = 1; 
										inc = 2; 
										break; 
								} 
							} 
							line = ypos; 
							ypos += inc; 
						} 
						line += frameTop; 
						if (line < height) { 
							int k = line * width; 
							int dx = k + frameLeft; 
							int dlim = dx + frameWidth; 
							// Clips each row to the canvas width; source rows still advance by
							// frameWidth.
							if ((k + this.width) < dlim) { dlim = k + this.width; } 
							int sx = i * frameWidth; 
							while (dx < dlim) { 
								int index = pixelIndices[sx++] & 0xff; 
								int c = activeColors[index]; 
								if (c != 0) { dest[dx] = c; } 
								dx++; 
							} 
						} 
					} 
					currentImage = Image.createRGBImage(dest, width, height, false);
					frames.addElement(new FrameImage(currentImage, this.frameDelay)); 

					if (transparentFlag) { activeColors[transparentIndex] = savedColor; } 

					// Saves this frame's disposal and area for the next frame, then clears the
					// per-frame extension values so a following frame without one gets no
					// transparency, delay 0 and no disposal.
					prevDisposal = pendingDisposal; 
					prevLeft = frameLeft; 
					prevTop = frameTop; 
					prevWidth = frameWidth; 
					prevHeight = frameHeight; 
					previousImage = currentImage; 
					previousBackground = bgColor; 
					pendingDisposal = 0; 
					transparentFlag = false; 
					frameDelay = 0; 
					localColors = null; 

					break;
				case 0x3b: 
					done = true;
					break;
				case 0x00: 
					break;
				default: 
					status = STATUS_FORMAT_ERROR;
			}
		}
	}

	private void readHeader() {
		String id = "";
		// Only the leading GIF of the six signature bytes is checked.
		for (int i = 0; i < 6; i++) {
			id += (char) readByte();
		}
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		if (width <= 0 || height <= 0 || (long) width * height > Integer.MAX_VALUE) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		int packed = readByte();
		hasGlobalTable = (packed & 0x80) != 0;
		globalTableSize = 2 << (packed & 7);
		bgIndex = readByte();
		readByte();
		if (hasGlobalTable && (!hasError())) {
			globalColors = readColorTable(globalTableSize);
			if (bgIndex >= 0 && bgIndex < globalColors.length) {
				bgColor = globalColors[bgIndex];
			}
		}
	}

	private void skipLoopBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && !hasError());
	}

	/**
	 * Little-endian: bytes 0x2c then 0x01 give 300.
	 */
	private int readShort() {
		return readByte() | (readByte() << 8);
	}

	private void skipSubBlocks() {
		do {
			readBlock();
		} while ((blockSize > 0) && (!hasError()));
	}
}
