package quavelin.Reader;

import android.graphics.Bitmap;

/**
 * A camera preview frame in YUV (NV21), cropped to a rectangle. The Y plane comes first, one
 * byte per pixel, so the luminance of the crop is read straight from it.
 */
public final class PlanarYUVLuminanceSource extends BaseLuminanceSource {

	private final byte[] yuvData;
	private final int dataWidth;
	private final int dataHeight;
	private final int left;
	private final int top;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.dataHeight = dataHeight;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRgbGreyscaleByteArray() {
		int width = getWidth();
		int height = getHeight();
		byte[] grey = new byte[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(yuvData, (top + y) * dataWidth + left, grey, y * width, width);
		}
		return grey;
	}

	@Override
	public Bitmap renderCroppedGreyscaleBitmap() {
		return render(false, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Bitmap renderFullColorBitmap(boolean rgbFormat) {
		return render(true, rgbFormat ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	}

	/**
	 * Draws the crop, in grey or in colour (NV21: V and U interleaved at half resolution after
	 * the Y plane).
	 */
	private Bitmap render(boolean colour, Bitmap.Config config) {
		int width = getWidth();
		int height = getHeight();
		int frameSize = dataWidth * dataHeight;
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = top + y;
			for (int x = 0; x < width; x++) {
				int col = left + x;
				int lum = yuvData[row * dataWidth + col] & 0xff;
				int r = lum, g = lum, b = lum;
				if (colour) {
					int uv = frameSize + (row >> 1) * dataWidth + (col & ~1);
					int v = (yuvData[uv] & 0xff) - 128;
					int u = (yuvData[uv + 1] & 0xff) - 128;
					r = clamp(lum + (int) (1.402f * v));
					g = clamp(lum - (int) (0.344f * u + 0.714f * v));
					b = clamp(lum + (int) (1.772f * u));
				}
				pixels[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, config);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	@Override
	public byte[] getYUVData() {
		return yuvData;
	}

	@Override
	public int getDataWidth() {
		return dataWidth;
	}

	@Override
	public int getDataHeight() {
		return dataHeight;
	}

}
