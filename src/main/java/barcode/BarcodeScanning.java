package barcode;

import base.Checks;

import core.ComponentContext;

/** A factory to create an instance of barcode scanner. */
public class BarcodeScanning {

  /** Gets a barcode scanner instance with the specified options. */
  public static BarcodeScanner getClient(BarcodeScannerOptions barcodeScannerOptions) {
    // Null options fail here, before the scanner component is looked up from the shared component
    // context.
    Checks.checkNotNull(barcodeScannerOptions, "You must provide a valid BarcodeScannerOptions.");

    return ComponentContext.getInstance()
        .get(com.google.mlkit.vision.barcode.internal.e_2.class)
        .a(barcodeScannerOptions);
  }
}
