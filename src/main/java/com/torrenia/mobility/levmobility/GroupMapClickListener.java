/*
 * Handles taps on the map section of the group sections. An expired group, whose expiresAt is
 * earlier than the clock's now(), falls back to the default sections. Otherwise the first tap
 * tracked by firstMapClick clears and persists that flag, then triggers the header's long click.
 * Later taps collapse an open section back to the defaults, or open a SelectMemberDialog when it
 * is closed. Exceptions are logged with the tag rather than thrown.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class GroupMapClickListener implements View.OnClickListener {

    public final DialogFactory.MapSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        try {
            //Once the group has expired, fall back to the default sections
            if (holder.activity.group.expiresAt < holder.outer.clock.now()) {
                if (holder.outer.app.config.verbose) {
                    holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionMap group expired", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                }
                holder.outer.renderDefaultSections();
            } else {
                if (!holder.outer.app.firstMapClick) {
                    // The section counts as open only when the detail layout is VISIBLE; INVISIBLE
                    // and GONE both count as closed.
                    boolean open = (holder.detailLayout.getVisibility() == View.VISIBLE);
                    holder.outer.app.logEvent(tag, "pressed llGroupSectionMap" + (open ? " HIDE" : " SHOW"), AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                    if (open) {
                        if (holder.outer.app.config.verbose) {
                            holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionMap HIDE", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                        }
                        holder.outer.renderDefaultSections();
                    } else {
                        holder.outer.app.logEvent(tag, "pressed llGroupSectionMap", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                        new SelectMemberDialog(holder.activity, holder.outer.app.mainActivity, true, false, false, false);
                    }
                } else {
                    //First map click: clear and persist the flag
                    holder.outer.app.firstMapClick = false;
                    // commit() writes the preference synchronously under the key "FirstClickMap",
                    // so the cleared flag is stored before the long click is triggered.
                    holder.outer.app.preferences.edit().putBoolean("FirstClickMap", holder.outer.app.firstMapClick).commit();
                    //Handle it as a long click on the header
                    holder.headerLayout.performLongClick();
                }
            }
        } catch (Exception e) {
            holder.outer.app.logError(tag, e, null);
        }
    }

    /**
     * The owner argument is not stored; the DialogFactory is reached through holder.outer instead.
     */
    public GroupMapClickListener(DialogFactory.MapSection holder, DialogFactory owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
