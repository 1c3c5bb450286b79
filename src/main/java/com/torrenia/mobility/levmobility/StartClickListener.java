/*
 * Toggles a registration panel open: when its expanded view is visible a click only hides the
 * keyboard, otherwise it also resets the input panel, scrolls to the top and shows the panel.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

public class StartClickListener extends Object
        implements View.OnClickListener
{
    public final LevActivity_Start.RegistrationPanel owner;
    public final String            tag;

    public StartClickListener(LevActivity_Start.RegistrationPanel owner, LevActivity_Start act, String tag)
    {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            boolean isVisible = (this.owner.expandedView.getVisibility() == View.VISIBLE);
            if (isVisible) this.owner.outer.hideKeyboard();
            else
            {
                this.owner.outer.hideKeyboard();
                this.owner.outer.inputPanel.reset();
                this.owner.outer.scrollView.scrollTo(0, 0);
                this.owner.show();
            }
        }
        catch (Exception e)
        {
            this.owner.app.logError(this.tag, e, null);
        }
    }

}
