// Stand-in for the code scanner's CodeScanner (a camera): keeps its settings and preview state;
// decode(result) is where a camera frame's barcode would come in.
package com.budiyev.android.codescanner;

import android.content.Context;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import java.util.Arrays;
import java.util.List;

public class CodeScanner {
    public static final List<BarcodeFormat> ONE_DIMENSIONAL_FORMATS = Arrays.asList(BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION);

    private ScanMode scanMode = ScanMode.SINGLE;
    private List<BarcodeFormat> formats = ONE_DIMENSIONAL_FORMATS;
    private DecodeCallback decodeCallback;
    private boolean previewActive;

    public CodeScanner(Context context, CodeScannerView view) {}

    public ScanMode getScanMode() {
        return scanMode;
    }

    public void setScanMode(ScanMode scanMode) {
        this.scanMode = scanMode;
    }

    public List<BarcodeFormat> getFormats() {
        return formats;
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public DecodeCallback getDecodeCallback() {
        return decodeCallback;
    }

    public void setDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    public void startPreview() {
        previewActive = true;
    }

    /** Closes the camera; startPreview opens it again. */
    public void releaseResources() {
        previewActive = false;
    }

    public boolean isPreviewActive() {
        return previewActive;
    }

    /**
     * A barcode seen by the camera: reaches the decode callback only while the preview runs and
     * the code's format is one of the formats set; SINGLE mode then stops the preview.
     */
    public boolean decode(Result result) {
        if (!previewActive || !formats.contains(result.getBarcodeFormat()) || decodeCallback == null) return false;
        if (scanMode == ScanMode.SINGLE) previewActive = false;
        decodeCallback.onDecoded(result);
        return true;
    }
}
