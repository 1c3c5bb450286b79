/*
 * Handles a click on the members section header. The very first click, tracked by a persisted
 * flag, clears the flag and performs a long click on the header instead. Later clicks toggle the
 * section: a visible detail restores the default section layout, and a hidden one resets and hides
 * every section and then opens this one. Exceptions are logged.
 */
package com.torrenia.mobility.levmobility;

import android.annotation.SuppressLint;
import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class SectionToggleListener implements View.OnClickListener {
    public final DialogFactory.MemberSection owner;
    public final String tag;

    /**
     * Suppressed because commit() is used instead of apply(); commit writes synchronously.
     */
    @SuppressLint("ApplySharedPref")
    public void onClick(View v) {
        boolean alreadyOn = false;
        try {

            // if this is the very first click ever
            if (owner.outer.app.firstClickMembers) {
                owner.outer.app.firstClickMembers = false;
                // The flag is cleared in memory and persisted before the long click, so even if
                // that long click throws, the next click takes the toggle path.
                owner.outer.app.sharedPreferences.edit().putBoolean("FirstClickMembers", owner.outer.app.firstClickMembers).commit();
                owner.header.performLongClick();
            } else {
                // The detail's current visibility alone decides whether this click hides or shows
                // the section.
                alreadyOn = (owner.detail.getVisibility() == View.VISIBLE);
                owner.outer.app.logEvent(tag, "pressed llGroupSectionAllMembers" + (alreadyOn ? " HIDE" : " SHOW"), AppLogger.CATEGORY_UI, R.id.llGroupSectionAllMembers);

                if (alreadyOn) {
                    if (owner.outer.app.deviceState.verboseLogging) {
                        owner.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionAllMembers HIDE", AppLogger.CATEGORY_UI, R.id.llGroupSectionAllMembers);
                    }

                    owner.outer.renderDefaultSections();

                } else {
                    // The sections are reset and hidden before this one is opened.
                    owner.outer.resetSections();

                    owner.outer.hideAllSections();

                    owner.openSection();
                }
            }
        }
        catch (Exception e) {
            owner.outer.app.logError(tag, e, null);
        }

    }

    /**
     * The factory argument is accepted but not stored.
     */
    public SectionToggleListener(DialogFactory.MemberSection owner, DialogFactory df, String tag) {
        this.owner = owner;
        this.tag = tag;
    }
}
