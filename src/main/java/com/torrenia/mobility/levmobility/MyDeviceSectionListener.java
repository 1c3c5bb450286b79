/*
 * Header click handler that toggles the my-device section between shown and collapsed. The
 * visibility of the section content decides the direction: visible collapses back to the default
 * sections, otherwise the other sections are reset and hidden before this one expands. Any
 * exception is logged rather than thrown.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

import core.Analytics;

public class MyDeviceSectionListener implements View.OnClickListener {
    public final DialogFactory.DeviceItemView holder;
    public final String tag;

    public MyDeviceSectionListener(final DialogFactory.DeviceItemView holder, final DialogFactory outer, final String tag) {
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {try {
        final boolean hide = (holder.sectionContent.getVisibility() == View.VISIBLE);
        holder.outer.app.logEvent(tag, "pressed llGroupSectionMyDevice" + (hide ? " HIDE" : " SHOW"), Analytics.BUTTON_PRESS, R.id.llGroupSectionMyDevice);
        if (hide) {
            if (holder.outer.app.config.traceSections) holder.outer.app.logEvent(tag, "renderSectionsDefault via llGroupSectionMyDevice HIDE", Analytics.BUTTON_PRESS, R.id.llGroupSectionMyDevice);
            holder.outer.renderDefaultSections();
        }
        else {
            // Reset and hide run before expand so that only this section ends up open.
            holder.outer.resetSections();
            holder.outer.hideAllSections();
            holder.expand();
        }
    } catch (Exception eSection) { holder.outer.app.logError(tag, eSection, null); }}
}
