package barcode;

/** Options of the underlying barcode detector, passed on with {@link BarcodeScannerOptions}. */
public class DetectorOptions {}
