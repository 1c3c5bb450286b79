/*
 * Each click sets the given label to GONE, so it disappears and stops taking layout space.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.TextView;

public class HideTextClickListener implements View.OnClickListener
{
    public final TextView label;

    public HideTextClickListener(final MemberDialog mv, final TextView wxTxt)
    {
        label = wxTxt;
    }

    @Override
    public void onClick(View v)
    {
        label.setVisibility(View.GONE);
    }
}
