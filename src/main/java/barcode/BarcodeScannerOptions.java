package barcode;

import base.ObjectUtils;

import java.util.concurrent.Executor;

/**
 * Options for configuring a barcode scanner.
 *
 */
public class BarcodeScannerOptions {

  private final int format;
  private final boolean enabled;
  private final Executor executor;
  private final DetectorOptions detectorOptions;

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof BarcodeScannerOptions)) {
      return false;
    }
    BarcodeScannerOptions other = (BarcodeScannerOptions) o;
    // Equality covers the fields hashed in hashCode.
    return (format == other.format)
        && (enabled == other.enabled)
        && ObjectUtils.equal(executor, other.executor)
        && ObjectUtils.equal(detectorOptions, other.detectorOptions);
  }

  @Override
  public int hashCode() {
    return ObjectUtils.hash(format, enabled, executor, detectorOptions);
  }

  BarcodeScannerOptions(
      int format, boolean enabled, Executor executor, DetectorOptions barcodeDetectorOptions, ZoomOptions zoomOptions) {
    this.format = format;
    this.enabled = enabled;
    this.executor = executor;
    this.detectorOptions = barcodeDetectorOptions;
  }

  /** Gets the barcode format setting. */
  public final int getFormat() {
    return format;
  }

  /** Gets the barcode detector options. */
  public final DetectorOptions getDetectorOptions() {
    return detectorOptions;
  }

  /** Gets the executor used by the barcode scanner. */
  public final Executor getExecutor() {
    return executor;
  }

  /**
   * Indicates if the barcode scanner is enabled.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  /** A builder to create an instance of {@link BarcodeScannerOptions}. */
  public static class Builder {

    private int format = 0;
    private boolean enabled;
    private Executor executor;

    /** Sets the barcode formats the scanner should detect. */
    public Builder setBarcodeFormats(int format, int... moreFormats) {
      // Formats are bit flags OR-ed together: setBarcodeFormats(1, 4) stores 5. A null varargs
      // array keeps only the first format.
      this.format = format;
      if (moreFormats != null) {
        for (int i = 0; i < moreFormats.length; i++) {
          this.format |= moreFormats[i];
        }
      }
      return this;
    }

    /** Builds a {@link BarcodeScannerOptions} instance. */
    public BarcodeScannerOptions build() {
      // Nothing in this builder sets enabled or executor, so built options have enabled false and
      // a null executor.
      return new BarcodeScannerOptions(format, enabled, executor, null, null);
    }
  }
}
