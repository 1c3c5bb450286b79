/*
 * A runnable that rebuilds the member list of the story filter dialog from a cursor. It clears the
 * list and then inflates one row per cursor record, up to count rows. Each row shows the member's
 * image with padding, the name coloured by whether a last location is known, and hides the unused
 * labels. Each row's toggle, when clicked, sets or clears the filter listener's member id and
 * name, posts a refresh of the filter toggles and section, and dismisses the dialog. Any exception
 * is logged through the app.
 */
package com.torrenia.mobility.levmobility;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrenia.mobility.grouptracker.R;

import core.AppLogger;

public class MemberListRenderer implements Runnable {
    public final StoryFilterMemberDialog owner;
    /**
     * The maximum number of rows to render; rendering stops earlier when the cursor runs out or a
     * record cannot be read.
     */
    public final int count;
    public final Cursor cursor;
    public final TaskData.GroupStore memberHelper;
    public final String tag;

    public void run() {
        try {
            LayoutInflater inflater = LayoutInflater.from(owner.context);
            owner.memberListLayout.removeAllViewsInLayout();
            // An empty cursor leaves the list cleared and skips the tag reset and the invalidation
            // pass below.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < count; ++i) {
                    TaskData.GroupStore.GroupMember item = this.memberHelper.fromCursor(cursor);
                    // An unreadable record ends the whole run: rows already added stay, but the
                    // tag reset and the invalidation below are skipped.
                    if (item == null) {
                        return;
                    }
                    // The position is the row's index within this rendering, starting at 0.
                    item.position = i;
                    LinearLayout v = (LinearLayout)inflater.inflate(R.layout.list_item_member, null);
                    owner.memberListLayout.addView(v);
                    final LinearLayout llListItemMember = (LinearLayout) v.findViewById(R.id.llListItemMember);
                    llListItemMember.setVisibility(View.VISIBLE);
                    RelativeLayout rlListItemMemberBtn = (RelativeLayout) v.findViewById(R.id.rlListItemMemberBtn);
                    rlListItemMemberBtn.setVisibility(View.VISIBLE);
                    final ToggleButton toggle = (ToggleButton) v.findViewById(R.id.tbListItemMemberBtn);
                    toggle.setVisibility(View.VISIBLE);
                    // Each listener captures its own item and toggle, so a click filters on that
                    // row's member.
                    toggle.setOnClickListener
                            (new View.OnClickListener() {
                                 public void onClick(View view) {

                                     owner.app.logEvent(tag, "pressed tbListItemMemberBtn", AppLogger.CATEGORY_UI, R.id.tbListItemMemberBtn);
                                     owner.filterList.invalidate();
                                     // The toggle's state after the click decides the result:
                                     // checked filters on this member, and unchecked clears both
                                     // the id and the name.
                                     if (toggle.isChecked()) {
                                         owner.filterListener.filterMemberId = item.memberId;
                                         owner.filterListener.filterMemberName = item.name;
                                     }
                                     else {
                                         owner.filterListener.filterMemberId = null;
                                         owner.filterListener.filterMemberName = null;
                                     }
                                     // Posted to the filter list's queue, so the refresh runs
                                     // after this handler returns, which is after the dismiss
                                     // below.
                                     owner.filterList.post(new Runnable() {
                                         @Override
                                         public void run() {
                                             owner.filterListener.updateFilterToggles();
                                             owner.filterListener.refreshSection();
                                         }
                                     });
                                     owner.dialog.dismiss();
                                 }
                             }

                            );
                    ImageView imgMember = (ImageView) v.findViewById(R.id.imgMember);
                    Drawable defaultImg = owner.loadImage(item);
                    imgMember.setImageDrawable(defaultImg);
                    imgMember.setVisibility(View.VISIBLE);
                    // The padding is derived from screen density and truncated to int; at density
                    // 2.0 a member without a photo gets 12 px and one with a photo gets 2 px, and
                    // at 1.5 they get 9 px and 1 px.
                    int defaultPaddingPixels = (item.photo == null ? (int) (6.f * owner.app.displayMetrics.density) : (int) (1.f * owner.app.displayMetrics.density));
                    imgMember.setPadding(defaultPaddingPixels, defaultPaddingPixels, defaultPaddingPixels, defaultPaddingPixels);
                    TextView txtDevicePrivate = (TextView) v.findViewById(R.id.txtDevicePrivate);
                    txtDevicePrivate.setVisibility(View.GONE);
                    TextView txtMemberLabel = (TextView) v.findViewById(R.id.txtMemberLabel);
                    txtMemberLabel.setText(item.name);
                    // A member with no last location is drawn in the inactive text colour.
                    txtMemberLabel.setTextColor((item.lastLocation == null) ? owner.app.styles.inactiveTextColor : owner.app.styles.activeTextColor);
                    TextView txtDeviceIsMe = (TextView) v.findViewById(R.id.txtDeviceIsOwnerOrMe);
                    txtDeviceIsMe.setVisibility(View.GONE);
                    TextView txtDeviceDistanceFromMe = (TextView) v.findViewById(R.id.txtDeviceDistanceFromMe);
                    txtDeviceDistanceFromMe.setVisibility(View.GONE);
                    TextView txtLocationPrivate = (TextView) v.findViewById(R.id.txtLocationPrivate);
                    txtLocationPrivate.setVisibility(View.GONE);
                    // When the cursor has no next record, the loop ends early; for example, count
                    // 5 with 3 records adds three rows.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
                owner.memberListLayout.setTag(null);
                for (int i = 0; i < count; ++i) {
                    View child = owner.memberListLayout.getChildAt(i);
                    child.invalidate();
                }
                owner.memberListLayout.invalidate();
            }

        }
        catch (Exception e) {
            owner.app.logError(tag, e, null);
        }
    }

    /**
     * The cursor is read here but never closed; its position is moved by run.
     */
    public MemberListRenderer(StoryFilterMemberDialog owner, int count, Cursor cursor, TaskData.GroupStore memberHelper, String tag) {
        this.owner = owner;
        this.count = count;
        this.cursor = cursor;
        this.memberHelper = memberHelper;
        this.tag = tag;
    }
}
