package app.ui;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.torrenia.mobility.levmobility.NewMessageDialog;
import com.torrenia.mobility.levmobility.TaskDetailMenu;

public class MediaScanCompleteListener implements MediaScannerConnection.OnScanCompletedListener {
    /**
     * The owner and folder are ignored, and completion needs no follow-up.
     */
    public MediaScanCompleteListener(TaskDetailMenu owner, String folder) {
    }

    /** The same for a message's photo. */
    public MediaScanCompleteListener(NewMessageDialog owner, String folder) {
    }

    @Override
    public void onScanCompleted(String filepath, Uri uri) {
        // Nothing to do once the scan has finished.
    }
}
