package com.torrenia.mobility.levmobility;

/**
 * Holds the page whose member icons grid a posted MemberIconsGridClickRunnable opens, as a tap on
 * the grid's header toggle would.
 */
public class MemberIconsGridHolder2 {
    public final PageFragment actionState;

    public MemberIconsGridHolder2(PageFragment actionState) {
        this.actionState = actionState;
    }
}
