/*
 * Opens a detail dialog for one group link when its list item is clicked. The click is logged, a
 * GroupLinkDetailDialog is created for the link, and its locale context, resources and back label
 * are filled in. An AlertDialogWrapper is then built with only a neutral Back button and shown.
 * After showing, page styling is applied, the wrapper's buttons and title row get listeners that
 * route to the dialog object, and finally the link's detail is bound into the content view.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrenia.mobility.grouptracker.R;

import app.ui.AlertDialogWrapper;
import app.ui.BackButtonListener;
import app.ui.LocaleHelper;
import app.ui.NegativeButtonListener;
import app.ui.OwnerClickListener;
import app.ui.PageDialogHelper;
import app.ui.PositiveButtonListener;
import core.Analytics;

public class GroupLinkClickListener implements View.OnClickListener {

    public final String logTag;
    public final PageFragment page;
    public final TaskData.GroupLinks.GroupLink link;

    public GroupLinkClickListener(
        PageFragment page,
        String logTag,
        TaskData.GroupLinks.GroupLink link) {

        this.page = page;
        this.logTag = logTag;
        this.link = link;
    }

    @Override
    public void onClick(View view) {

        page.app.logEvent(logTag, "pressed llListItemGroupLinkBtn", Analytics.UI_ACTION.CLICK, R.id.llListItemGroupLinkBtn);

        GroupLinkDetailDialog menu = new GroupLinkDetailDialog(page.app, link);

        // The nested assignments run inside out: context comes from LocaleHelper.appContext,
        // resources from that context, and the back label from those resources, so the label
        // follows the app locale.
        menu.backLabel = (menu.resources = (menu.context = LocaleHelper.appContext).getResources()).getString(R.string.btn_back);
        menu.hasBackButton = true;

        menu.dialog = new AlertDialogWrapper(menu.app.mainActivity, R.layout.dialog_grouplink_detail);
        View v = menu.dialog.contentView;

        final androidx.appcompat.app.AlertDialog.Builder builder = menu.dialog.builder;
        builder.setTitle(null);
        builder.setView(v);

        // The positive and negative buttons get no text and no builder listener; their clicks are
        // wired on the wrapper's button fields after the dialog is shown.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        builder.setNeutralButton(menu.backLabel, new BackButtonListener(menu));

        // The dialog is created and shown before styling and wiring, because the code below uses
        // the wrapper's button fields.
        menu.dialog.dialog = builder.create();
        menu.dialog.show();
        LinearLayout rowLayout = (LinearLayout) v.findViewById(R.id.llGroupLinkDetail);

        PageDialogHelper.applyPage(menu.pageStyle, menu.dialog);
        menu.dialog.buttonPositive.setOnClickListener(new PositiveButtonListener(menu));
        menu.dialog.buttonNegative.setOnClickListener(new NegativeButtonListener(menu));
        menu.app.styleButton(menu.dialog.buttonNeutral, menu.app.defaults.buttonColor);
        // The neutral button is styled with the default button colour, and then the back label the
        // builder gave it is cleared.
        menu.dialog.buttonNeutral.setText("");


        ((TextView) v.findViewById(R.id.tvTitleText)).setText(null);
        LinearLayout titleLayout = (LinearLayout) v.findViewById(R.id.llTitleRow);
        // Clicking the title row hands control to OwnerClickListener for this dialog.
        titleLayout.setOnClickListener(new OwnerClickListener(menu));

        menu.bind(v, menu.detail);
    }


}
