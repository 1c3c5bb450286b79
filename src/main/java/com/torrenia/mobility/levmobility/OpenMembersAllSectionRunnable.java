/*
 * Runnable that works through the page's group sections in a fixed order: it opens the members
 * section, collapses the sections, then opens the all-members section. An exception is logged with
 * the tag instead of escaping run.
 */
package com.torrenia.mobility.levmobility;

/**
 * Open all members.
 */
public class OpenMembersAllSectionRunnable implements Runnable {

    public final PageFragment owner;
    public final String tag;

    public OpenMembersAllSectionRunnable(final PageFragment owner, String tag)
    {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            owner.pageState.fragment.groupSections.openMembersSection();
            owner.pageState.fragment.groupSections.collapseSections();
            owner.pageState.fragment.groupSections.allMembersSection.open();
        } catch (Exception e){
            owner.app.logError(this.tag.concat("vroot.post.run requestOpenMembersAllSection: "), e, null);
        }
    }

}
