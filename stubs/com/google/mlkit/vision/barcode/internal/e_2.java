// Stand-in for the scanner factory component e_2 of the on-device barcode library, which no
// served artifact holds under that name. It makes a scanner for the options and hands the decoding
// on to ZXing (com.google.zxing:core), limited to the formats the options ask for.
package com.google.mlkit.vision.barcode.internal;

import android.graphics.Bitmap;
import barcode.BarcodeScanner;
import barcode.BarcodeScannerOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import image.InputImage;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import model.Barcode;
import tasks.Task;

public class e_2 {

  private static final int[] FORMATS = {
    Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
    Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
    Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417,
    Barcode.FORMAT_AZTEC
  };
  private static final BarcodeFormat[] ZXING_FORMATS = {
    BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
    BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
    BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
    BarcodeFormat.AZTEC
  };

  /** Creates a scanner for the options. */
  public BarcodeScanner a(BarcodeScannerOptions options) {
    return new Scanner(options);
  }

  private static final class Scanner implements BarcodeScanner {

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final Executor executor;
    private MultiFormatReader reader = new MultiFormatReader();

    Scanner(BarcodeScannerOptions options) {
      List<BarcodeFormat> formats = new ArrayList<>();
      for (int i = 0; i < FORMATS.length; i++) {
        if (options.getFormat() == Barcode.FORMAT_ALL_FORMATS || (options.getFormat() & FORMATS[i]) != 0) {
          formats.add(ZXING_FORMATS[i]);
        }
      }
      hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
      hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
      reader.setHints(hints);
      executor = options.getExecutor();
    }

    @Override
    public Task<List<Barcode>> process(InputImage image) {
      Task<List<Barcode>> task = new Task<>();
      Runnable scan = () -> {
        try {
          task.setResult(scan(image));
        } catch (RuntimeException e) {
          task.setException(e);
        }
      };
      // With no executor in the options, the scan runs on the calling thread, so the returned task
      // is already finished. ML Kit differs: when no executor is set, it runs detection on its own
      // background executor.
      if (executor != null) {
        executor.execute(scan);
      } else {
        scan.run();
      }
      return task;
    }

    private synchronized List<Barcode> scan(InputImage image) {
      if (reader == null) {
        throw new IllegalStateException("This scanner is already closed.");
      }
      Bitmap bitmap = image.getBitmap();
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      int[] pixels = new int[width * height];
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      int turns = image.getRotationDegrees() / 90 % 4;
      for (int t = 0; t < (turns + 4) % 4; t++) {
        int[] turned = new int[pixels.length];
        for (int y = 0; y < height; y++) {
          for (int x = 0; x < width; x++) {
            turned[x * height + (height - 1 - y)] = pixels[y * width + x];
          }
        }
        pixels = turned;
        int w = width;
        width = height;
        height = w;
      }
      BinaryBitmap binary =
          new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
      List<Barcode> barcodes = new ArrayList<>();
      try {
        for (Result result : new GenericMultipleBarcodeReader(reader).decodeMultiple(binary, hints)) {
          int i = 0;
          while (i < ZXING_FORMATS.length && ZXING_FORMATS[i] != result.getBarcodeFormat()) {
            i++;
          }
          barcodes.add(new Barcode(i < FORMATS.length ? FORMATS[i] : Barcode.FORMAT_UNKNOWN, result.getText()));
        }
      } catch (NotFoundException e) {
        // No barcode in the image.
      }
      return barcodes;
    }

    @Override
    public synchronized void close() {
      reader = null;
    }
  }
}
