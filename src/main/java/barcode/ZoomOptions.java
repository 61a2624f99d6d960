package barcode;

/** Options for zooming in on a barcode that is too small, passed on with {@link BarcodeScannerOptions}. */
public class ZoomOptions {}
