/*
 * Click listener that deliberately does nothing; it takes a section and a factory but keeps
 * neither.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class EmptyClickListener implements View.OnClickListener
{
    public EmptyClickListener(DialogFactory.SectionBase a_, DialogFactory j)
    {

    }

    @Override
    public void onClick(View v)
    {
        // Intentionally empty
    }
}
