package image;

import android.graphics.Bitmap;

/** An image to scan, with the clockwise rotation that makes it upright. */
public class InputImage {

  private final Bitmap bitmap;
  private final int rotationDegrees;

  private InputImage(Bitmap bitmap, int rotationDegrees) {
    this.bitmap = bitmap;
    this.rotationDegrees = rotationDegrees;
  }

  /**
   * Creates an input image from a bitmap.
   *
   * @param rotationDegrees 0, 90, 180 or 270
   */
  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    return new InputImage(bitmap, rotationDegrees);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getRotationDegrees() {
    return rotationDegrees;
  }
}
