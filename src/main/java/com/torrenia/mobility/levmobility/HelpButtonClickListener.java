/*
 * Opens the help screen for the part of the page that is showing. A specific help image with
 * formatted title and subtitle is chosen when sectionS or sectionA of the page's group sections is
 * expanded; otherwise the main help URL for the current language is chosen. The chosen values are
 * stored on the application object, nulls are turned into empty strings, and they are passed as
 * the HelpURL, HelpTitle and HelpSubTitle extras to LevActivityFrag_Help.
 */
package com.torrenia.mobility.levmobility;

import android.content.Intent;
import android.view.View;

import core.AppLogger;

import com.torrenia.mobility.grouptracker.R;

public class HelpButtonClickListener implements View.OnClickListener {

    public final LevActivity_Main activity;
    public final String tag;
    
    @Override
    public void onClick(View v) {
        //Reset the help FAB toggle
        activity.helpFabToggle.setChecked(false);

        activity.app.logEvent(tag, "pressed tbFabHelp", AppLogger.CATEGORY_UI, R.id.tbFabHelp);

        // The page state comes from the application's main activity, not from this listener's
        // activity field; without it only the main help page can be chosen.
        if (activity.app.mainActivity.pageState != null) {
            DialogFactory sections = activity.app.mainActivity.pageState.fragment.groupSections;
            // sectionS is tested before sectionA, so if both report expanded, the sectionS help is
            // used.
            if (sections.sectionS.expanded) {
                //Story help
                activity.app.helpUrl = "help_story_01.png";
                activity.app.helpTitle = String.format(
                        activity.app.titleFormat,
                        "%s",
                        activity.resources.getString(R.string.help_story_title));
                activity.app.helpSubTitle = String.format(
                        activity.app.titleFormat,
                        "%s",
                        activity.resources.getString(R.string.help_story_subtitle));
            }
            else if (sections.sectionA.expanded) {
                //All members help
                activity.app.helpUrl = "help_member_01.png";
                // The all-members title is used here, and the subtitle that follows switches to
                // help_all_users_subtitle when useAllUsers is set.
                activity.app.helpTitle = String.format(
                        activity.app.titleFormat,
                        "%s",
                        activity.resources.getString(R.string.help_all_members_title));

                //The subtitle depends on whether all users are shown
                activity.app.helpSubTitle = String.format(
                        activity.app.titleFormat,
                        "%s",
                        activity.app.useAllUsers
                                ?
                                activity.resources.getString(R.string.help_all_users_subtitle)
                                :
                                activity.resources.getString(R.string.help_all_members_subtitle));
            }
            else {
                //Main help page for the current language
                activity.app.helpUrl = String.format(
                        activity.app.stringFormat,
                        "%s/%s",
                        activity.resources.getString(R.string.help_url),
                        activity.resources.getString(R.string.language_code));
                // The URL just built joins help_url and language_code with a slash (help_url
                // "help" with code "fr" gives "help/fr"); the title is left unformatted and the
                // subtitle is empty.
                activity.app.helpTitle = activity.resources.getString(R.string.help_all_members_title);
                activity.app.helpSubTitle = "";
            }
        }
        else {
            //Main help page for the current language
            activity.app.helpUrl = String.format(
                    activity.app.stringFormat,
                    "%s/%s",
                    activity.resources.getString(R.string.help_url),
                    activity.resources.getString(R.string.language_code));
            // This fallback for a missing page state repeats the inner else branch.
            activity.app.helpTitle = activity.resources.getString(R.string.help_all_members_title);
            activity.app.helpSubTitle = "";
        }

        // After these three checks, each extra put on the intent is a non-null string.
        if (null == activity.app.helpUrl) {
            activity.app.helpUrl = "";
        }

        if (null == activity.app.helpTitle) {
            activity.app.helpTitle = "";
        }

        if (null == activity.app.helpSubTitle) {
            activity.app.helpSubTitle = "";
        }

        // The intent is built from the listener activity's activityContext but started through
        // app.mainActivity.
        Intent intent = new Intent(activity.activityContext, LevActivityFrag_Help.class);
        intent.putExtra("HelpURL", activity.app.helpUrl);
        intent.putExtra("HelpTitle", activity.app.helpTitle);
        intent.putExtra("HelpSubTitle", activity.app.helpSubTitle);

        //Launch the help screen from the main activity
        activity.app.mainActivity.startActivity(intent);
    }

    public HelpButtonClickListener(LevActivity_Main activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

}
