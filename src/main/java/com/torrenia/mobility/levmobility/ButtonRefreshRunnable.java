/*
 * When run, copies a tip menu dialog's title and icon from its menu holder into the label and both
 * avatar views, and sets the unread toggle to match the unread count.
 */
package com.torrenia.mobility.levmobility;

public class ButtonRefreshRunnable implements Runnable {
    public final TipMenuDialog holder;
    public ButtonRefreshRunnable(TipMenuDialog aOwner) {
        holder = aOwner;
    }

    @Override
    public void run() {
        holder.tipLabel.setText(holder.menuHolder.title);
        holder.app.loadAvatar(holder.avatarView, holder.menuHolder.icon);
        holder.app.loadAvatar(holder.secondAvatarView, holder.menuHolder.icon);
        holder.unreadToggle.setChecked(holder.menuHolder.stats.unreadCount > 0);

        // Reads the checked state set just above, so an unreadCount of 3 gives the checked icon
        // and 0 gives the unchecked one.
        holder.app.mainActivity.applyButtonIcon(holder.unreadToggle,
                holder.unreadToggle.isChecked() ? holder.app.icons.checkedIcon : holder.app.icons.uncheckedIcon);
    }
}
