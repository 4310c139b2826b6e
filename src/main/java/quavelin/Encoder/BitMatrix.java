package quavelin.Encoder;

/**
 * A 2D grid of modules as a Writer returns it: get(x, y) is true for a dark module.
 */
public final class BitMatrix {

	private final int width;
	private final int height;
	private final boolean[] bits;

	public BitMatrix(int width, int height) {
		this.width = width;
		this.height = height;
		this.bits = new boolean[width * height];
	}

	public boolean get(int x, int y) {
		return bits[y * width + x];
	}

	public void set(int x, int y) {
		bits[y * width + x] = true;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
