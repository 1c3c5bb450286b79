/*
 * Shows a styled Snackbar when run, using inputs fixed at construction. It draws through the
 * shared application instance and stops silently when there is no current activity or no
 * snackbarParent view. Otherwise it stores the new Snackbar in app.snackbar, so the application
 * keeps a handle on the most recent one. Failures are logged with the caller's TAG plus a fixed
 * suffix.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.torrenia.mobility.grouptracker.R;
import com.torrenia.mobility.levmobility.Lev_ThisApplication;

public class SnackbarRunnable  implements Runnable  {

    public final Lev_ThisApplication app;
    public final String message;
    public final String TAG;
    public final int textId;
    public final Drawable leftImage;
    public final Drawable rightImage;
    public final int duration;

    public SnackbarRunnable(Lev_ThisApplication application, String message, String TAG, int textId, int duration, Drawable drawableLeft, Drawable drawableRight)
    {
        this.app = application;
        this.message = message;
        this.TAG = TAG;
        this.textId = textId;
        this.duration = duration;
        this.leftImage = drawableLeft;
        this.rightImage = drawableRight;
    } //SnackbarRunnable

    @Override
    public void run() {
        Lev_ThisApplication current = this.app;
        Lev_ThisApplication instance = current.appInstance;
        // Both guards read appInstance rather than app, so the shared instance decides whether
        // anything is shown.
        if(instance.currentActivity == null) {
            return;
        }

        View concreteView = instance.snackbarParent;
        if(concreteView == null) {
            return;
        }


        try {

                // == Message =============================================
                if (this.message != null) {
                    // The LENGTH_LONG given here is replaced straight away by the duration passed
                    // to the constructor.
                    app.snackbar = Snackbar.make(concreteView, concreteView.getResources().getText(textId), Snackbar.LENGTH_LONG);

                    app.snackbar.setDuration(duration);

                    Snackbar.SnackbarLayout _layoutView =
                            (Snackbar.SnackbarLayout) app.snackbar.getView();
                    TextView textMessage =
                            (TextView) _layoutView.findViewById(R.id.snackbar_text);
                    // leftImage becomes the background of the whole Snackbar layout, and
                    // rightImage becomes the start drawable of the message text.
                    app.setViewBackground(_layoutView, leftImage);
                    app.replaceStartDrawable(textMessage, rightImage);

                    app.snackbar.setAction("Action", null);

                    app.snackbar.show();

                    // ======================================================


                } // if(message != null)
            }

                catch (java.lang.Exception e) {
                    app.appInstance.logError(TAG.concat("runOnUiThread.run: "), e, null);
                }
            } // run

} // SnackbarRunnable
