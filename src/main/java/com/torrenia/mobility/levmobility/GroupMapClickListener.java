package com.torrenia.mobility.levmobility;

import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

/**
 * Map header click. After the group expires it falls back to the default sections. Otherwise it
 * toggles the map, except on the very first click.
 */
public class GroupMapClickListener implements View.OnClickListener {

    public final GroupSections.MapSection holder;
    public final String tag;

    @Override
    public void onClick(View view) {
        // Expiry is strict: an expiresAt equal to now counts as not expired.
        try {
            //Once the group has expired, fall back to the default sections
            if (holder.activity.group.expiresAt < holder.owner.clock.now()) {
                if (holder.owner.app.config.verbose) {
                    holder.owner.app.log(tag, "renderSectionsDefault via llGroupSectionMap group expired", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                }
                holder.owner.renderDefaultSections();
            } else {
                if (!holder.owner.app.firstMapClick) {
                    boolean open = (holder.detailLayout.getVisibility() == View.VISIBLE);
                    holder.owner.app.log(tag, "pressed llGroupSectionMap" + (open ? " HIDE" : " SHOW"), AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                    if (open) {
                        if (holder.owner.app.config.verbose) {
                            holder.owner.app.log(tag, "renderSectionsDefault via llGroupSectionMap HIDE", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                        }
                        holder.owner.renderDefaultSections();
                    } else {
                        holder.owner.app.log(tag, "pressed llGroupSectionMap", AppLogger.CATEGORY_UI, R.id.llGroupSectionMap);
                        // A closed map opens the member picker rather than expanding directly.
                        new SelectMemberDialog(holder.activity, holder.owner.app.activity, true, false, false, false);
                    }
                } else {
                    //First map click: clear and persist the flag
                    holder.owner.app.firstMapClick = false;
                    // commit() writes synchronously, so the cleared flag is stored before the long
                    // click runs. Clearing it first also keeps this branch from running again if
                    // that handler clicks the header.
                    holder.owner.app.prefs.edit().putBoolean("FirstClickMap", holder.owner.app.firstMapClick).commit();
                    //Handle it as a long click on the header
                    holder.headerLayout.performLongClick();
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, including one from a missing group or clock.
            holder.owner.app.logError(tag, e, null);
        }
    }

    public GroupMapClickListener(GroupSections.MapSection holder, GroupSections owner, String tag) {
        this.holder = holder;
        this.tag = tag;
    }

}
