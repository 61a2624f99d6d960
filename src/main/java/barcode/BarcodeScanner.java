package barcode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import api.ModuleApi;

import image.InputImage;

import java.io.Closeable;
import java.util.List;

import model.Barcode;

import tasks.Task;

/**
 * Interface to scan barcodes in images.
 *
 * <p>A barcode scanner is created via {@link BarcodeScanning} and is closed when the observed
 * lifecycle is destroyed.
 */
public interface BarcodeScanner extends Closeable, LifecycleObserver, ModuleApi {

  /**
   * Scans for barcodes from the input image.
   *
   * @param image The input image object
   */
  Task<List<Barcode>> process(InputImage image);

  /**
   * Releases the barcode scanner and its resources.
   */
  @Override
  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void close();
}
