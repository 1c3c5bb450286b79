package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torrenia.mobility.levmobility.AppHelper;

/**
 * Both constructor arguments are ignored, and scan completion triggers nothing.
 */
public class ScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    public ScanCompleteListener(AppHelper app, String folder) {
    }

    @Override
    public void onScanCompleted(String filepath, Uri uri) {
        // Nothing to do once the scan has finished.
    }
}
