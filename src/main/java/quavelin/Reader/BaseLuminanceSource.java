package quavelin.Reader;

import android.graphics.Bitmap;

public abstract class BaseLuminanceSource extends LuminanceSource {

	BaseLuminanceSource(int width, int height) {
		super(width, height);
	}

	/**
	 * Returns a new Bitmap by sampling the LuminanceSource
	 * down such that the single pixels returned for each location represents
	 * a local sampling (by a factor of blackpoint/contrast) of the original image
	 * (Think Sharpness/Local Contrast/Gaussian Blur)
	 */
	public abstract Bitmap renderCroppedGreyscaleBitmap();

	/**
	 * Returns a new greyscale array of bytes. This allows a RGBLuminanceSource to pass a non-square byte array
	 * back for recognition.
	 * 
	 * Differs from getMatric in that getMatric returns a square byte array, but for speed reasons,
	 * RGBLuminanceSource may return back the original data (which is not a square array)
	 */
	public abstract byte[] getRgbGreyscaleByteArray();

	/**
	 * Returns the original data means who had been used for buildint this luminance
	 */
	public abstract byte[] getYUVData();

	/**
	 * Returns a new colored bitmap
	 */
	public abstract Bitmap renderFullColorBitmap(boolean rgbFormat);

	/**
	 * Returs the height of the stored data
	 */
	public abstract int getDataHeight();

	/**
	 * Returns the width of the stored data
	 */
	public abstract int getDataWidth();

}
