/*
 * Click listener that does nothing. The StoryEventMenuDialog argument is not stored.
 */
package app.ui;

import android.view.View;

import com.torrenia.mobility.levmobility.StoryEventMenuDialog;

public class EmptyClickListener implements android.view.View.OnClickListener {

    public EmptyClickListener(StoryEventMenuDialog owner) {
    }

    @Override
    public void onClick(View v) {

    }
}
