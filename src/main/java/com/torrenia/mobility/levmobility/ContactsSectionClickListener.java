package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.BaseApplication;

public class ContactsSectionClickListener implements View.OnClickListener  {
    public final DialogFactory.ContactsSectionHolder holder;
    public final String logTag;


    public ContactsSectionClickListener(DialogFactory.ContactsSectionHolder holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;

    }

    @Override
    public void onClick(View headerLayout) {
        try {
            Lev_ThisApplication app = this.holder.factory.app;
            // On the very first click, the flag is cleared and saved with commit, which writes
            // synchronously. The click then acts as a long press instead of toggling the section.
            if (app.firstClickContacts) {
                app.firstClickContacts = false;
                holder.factory.app.sharedPreferences.edit().putBoolean("FirstClickContacts", holder.factory.app.firstClickContacts).commit();
                holder.headerLayout.performLongClick();
                return;
            } else {
                // Later clicks toggle. A visible detail returns to the default layout. A hidden
                // one resets and hides every section before expanding this one, so it shows alone.
                boolean toHide = holder.detailLayout.getVisibility() == View.VISIBLE;
                holder.factory.app.logEvent(logTag, "pressed llGroupSectionContacts" + (toHide ? " HIDE" : " SHOW") , BaseApplication.LOG_UI, R.id.llGroupSectionContacts);
                if (toHide) {
                    if (holder.factory.app.debugOptions.verbose)
                        holder.factory.app.logEvent(logTag,"renderSectionsDefault via llGroupSectionContacts HIDE",BaseApplication.LOG_UI, R.id.llGroupSectionContacts);
                    holder.factory.renderDefaultSections();
                } else {
                    holder.factory.resetSections();
                    holder.factory.hideAllSections();
                    holder.expand();
                }
            }
        } catch (Exception e) {
            holder.factory.app.logError(logTag, e, null);
        }
    }
}
