/*
 * Handles taps on the contacts section header. The first tap, while the app's firstClickContacts
 * flag is set, is turned into a long click on the header. Later taps toggle the section between
 * its expanded view and the default section layout. The flag is kept on the application object and
 * saved to shared preferences.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class ContactsSectionClickListener implements View.OnClickListener  {
    public final DialogFactory.ContactsSection holder;
    public final String logTag;


    public ContactsSectionClickListener(DialogFactory.ContactsSection holder, DialogFactory factory, String logTag) {
        this.holder = holder;
        this.logTag = logTag;

    }

    @Override
    public void onClick(View headerLayout) {
        try {
            Lev_ThisApplication app = this.holder.outer.app;
            // The flag is cleared and committed before the long click fires, so the next tap takes
            // the toggle path below instead.
            if (app.firstClickContacts) {
                app.firstClickContacts = false;
                holder.outer.app.sharedPreferences.edit().putBoolean("FirstClickContacts", holder.outer.app.firstClickContacts).commit();
                holder.headerLayout.performLongClick();
                return;
            } else {
                // A visible detail layout means the section is open, so this tap hides it by
                // restoring the default sections. Otherwise all sections are reset and hidden, and
                // then only this one is expanded.
                boolean toHide = holder.detailLayout.getVisibility() == View.VISIBLE;
                holder.outer.app.logEvent(logTag, "pressed llGroupSectionContacts" + (toHide ? " HIDE" : " SHOW") , AppLogger.LOG_UI, R.id.llGroupSectionContacts);
                if (toHide) {
                    if (holder.outer.app.config.verbose)
                        holder.outer.app.logEvent(logTag,"renderSectionsDefault via llGroupSectionContacts HIDE",AppLogger.LOG_UI, R.id.llGroupSectionContacts);
                    holder.outer.renderDefaultSections();
                } else {
                    holder.outer.resetSections();
                    holder.outer.hideAllSections();
                    holder.expand();
                }
            }
        } catch (Exception e) {
            // Any exception in the handler is logged rather than rethrown, so a failed tap does
            // not reach the click dispatcher.
            holder.outer.app.logError(logTag, e, null);
        }
    }
}
