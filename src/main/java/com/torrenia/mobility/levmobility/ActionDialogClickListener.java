/*
 * Turns a click on one task template in the select-template dialog into a pending request, starts
 * it, and closes the dialog. Each listener is bound at construction to one template's label,
 * subtitle and numeric action code. onClick switches on that code. Most codes get a base request
 * from the request builder, then have button and field labels filled from string resources and
 * flag bits ORed in. Code 999 goes through createCustom and any unlisted code through
 * createDefault. The finished request is handed to ActionLauncher together with the dialog's page
 * fragment, and the dialog is then dismissed.
 */
package com.torrenia.mobility.levmobility;

import android.view.View;

import com.torrenia.mobility.grouptracker.R;

/**
 * One instance is created per template row, so the template data lives in final fields rather than
 * being looked up when the click happens.
 */
public class ActionDialogClickListener implements View.OnClickListener {

    /**
     * The dialog that owns this row; onClick reads its group, app, host and dialog fields.
     */
    public final SelectTaskTemplateDialog holder;
    /**
     * Passed unchanged as the request's title argument to createRequest or createCustom; the
     * default branch does not use it.
     */
    public final String label;
    public final String subtitle;
    /**
     * Picks the switch branch below; it is also passed on to createRequest and createCustom, so
     * requests built by branches with identical bodies still differ by this code.
     */
    public final int actionCode;

    /**
     * Stores the arguments as given, with no null or range checks; an unlisted code is accepted
     * here and only falls to the default branch on click.
     */
    public ActionDialogClickListener(SelectTaskTemplateDialog holder, String label, String subtitle, int actionCode) {
        this.holder = holder;
        this.label = label;
        this.subtitle = subtitle;
        this.actionCode = actionCode;
    }

    /**
     * Requires holder.dialog to be non-null when the click arrives, because it is dismissed
     * without a check after the request is launched.
     */
    @Override
    public void onClick(View v) {
        // The page fragment that receives the launched request.
        PageFragment group = holder.group;
        // The binder used for building is reached through this one's host (b.host.binder), not b
        // itself.
        TaskHelper b = holder.app.binder;
        // Local copies of the final fields, read once before the switch.
        String label = this.label;
        String subtitle = this.subtitle;
        int actionCode = this.actionCode;
        // The page state passed as the first argument to createRequest and createDefault.
        LevActivity_Main.PageState host = holder.host;
        TaskHelper binder = b.host.binder;
        // Every branch, including default, assigns r, so it is definitely assigned by the time it
        // reaches ActionLauncher.
        ActionStore.RequestStore.PendingRequest r;
        // Each template fills in the labels it shows and sets the matching flag bits
        switch (actionCode) {
            // Sets only a confirm label and bit 0x40000; there is no start, cancel, photo, notes
            // or value label. In every builder-made branch, confirmLabel goes with 0x40000,
            // startLabel with 0x1000, cancelLabel with 0x800, photoLabel with 0x8000000,
            // notesLabel with 0x20000000 and valueLabel with 0x80000000. A new template should
            // keep that pairing.
            case 1:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.confirmLabel = binder.context.getString(R.string.edittask_label_action_complete);
                r.flags |= 0x40000L;
                break;
            // Sets start, cancel, confirm, photo and notes labels. The five ORs combine to
            // 0x800|0x1000|0x8000000|0x20000000|0x40000 = 0x28041800.
            case 102:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.edittask_label_action_complete);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // Sets no cancel label, so bit 0x800 is left alone here. The start, confirm, photo,
            // notes and value labels use this template's own resources.
            case 301:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start_monitor_temperature);
                r.confirmLabel = binder.context.getString(R.string.edittask_label_action_end_monitor_temperature);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo_cargo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_food_type_optional);
                r.valueLabel = binder.context.getString(R.string.edittask_label_action_long);
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                // The L suffix makes 0x80000000 a positive long (bit 31 only) rather than a
                // negative int literal. Together with the other four bits, this branch ORs in
                // 0xA8041000.
                r.flags |= 0x80000000L;
                r.flags |= 0x40000L;
                break;
            // Skips the builder and every label and flag assignment; createCustom receives the
            // same label, subtitle, code and host, plus a null final argument.
            case 999:
                r = binder.createCustom(label, subtitle, actionCode, host, null);
                break;
            // Cancel, confirm and photo labels; the confirm text is the generic confirm button
            // string, not the task-complete one.
            case 201:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.flags |= 0x800L;
                r.flags |= 0x8000000L;
                r.flags |= 0x40000L;
                break;
            // Like 201, but with a start label and a finish button in place of confirm, which adds
            // bit 0x1000.
            case 202:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x40000L;
                break;
            // Asks for a value instead of a photo, so 0x80000000 replaces 0x8000000.
            case 203:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.valueLabel = binder.context.getString(R.string.edittask_label_action_drink_long);
                r.flags |= 0x800L;
                r.flags |= 0x80000000L;
                r.flags |= 0x40000L;
                break;
            // Same as 201 plus an optional notes label and its bit 0x20000000.
            case 204:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // 205 to 208 have identical bodies: cancel, confirm and bits 0x800|0x40000 = 0x40800.
            // The resulting requests differ only in the action code given to createRequest.
            case 205:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.flags |= 0x800L;
                r.flags |= 0x40000L;
                break;
            case 206:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.flags |= 0x800L;
                r.flags |= 0x40000L;
                break;
            case 207:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.flags |= 0x800L;
                r.flags |= 0x40000L;
                break;
            case 208:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.flags |= 0x800L;
                r.flags |= 0x40000L;
                break;
            // The start/finish pair with an optional value field, for
            // 0x800|0x1000|0x80000000|0x40000 = 0x80041800.
            case 209:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.valueLabel = binder.context.getString(R.string.edittask_label_action_distance_km_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x80000000L;
                r.flags |= 0x40000L;
                break;
            // The start/finish pair with a photo; it matches 202 line for line.
            case 210:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x40000L;
                break;
            // The start/finish pair with optional notes instead of a photo.
            case 211:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // 212, 213, 214, 222, 223 and 224 share this body with 102's flag set (0x28041800),
            // but they use the finish button text rather than the task-complete text.
            case 212:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            case 213:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            case 214:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // 215 and 216 are identical: cancel, confirm and optional notes, for 0x20040800.
            case 215:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            case 216:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // Same bits as 215, but the two buttons read as a no/yes choice instead of
            // cancel/confirm.
            case 217:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.btn_no);
                r.confirmLabel = binder.context.getString(R.string.btn_yes);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // The notes field here takes a different string resource from the other templates, yet
            // it still sets the notes bit 0x20000000.
            case 218:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_confirm);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_string);
                r.flags |= 0x800L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // Builds a prompt as well as labels; the start/cancel/notes bits give 0x20041800.
            case 219:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                // String.format replaces only the two %s slots, so $p and $TE stay in the text as
                // literal tokens. If the two resources read "A" and "B", the result is "A $p\nB
                // $TE".
                r.promptText = String.format("%s $p\n%s $TE", binder.context.getString(R.string.story_event_goto),
                        binder.context.getString(R.string.story_event_eta));
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                // The confirm text also carries the literal $p token after the arrive string.
                r.confirmLabel = String.format("%s $p", binder.context.getString(R.string.edittask_label_action_arrive));
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // Like 219, but with a three-line prompt and a start label that carries the $f token.
            case 220:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                // Three %s slots take the depart, arrive and ETA strings in that order, giving
                // "<depart> $f\n<arrive> $p\n<eta> $TE".
                r.promptText = String.format("%s $f\n%s $p\n%s $TE",
                        binder.context.getString(R.string.edittask_label_action_depart),
                        binder.context.getString(R.string.edittask_label_action_arrive),
                        binder.context.getString(R.string.story_event_eta));
                r.startLabel = String.format("%s $f", binder.context.getString(R.string.edittask_label_action_depart));
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = String.format("%s $p", binder.context.getString(R.string.edittask_label_action_arrive));
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // The bare cancel/OK pair, for 0x40800; only the confirm text differs from 205.
            case 221:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_ok);
                r.flags |= 0x800L;
                r.flags |= 0x40000L;
                break;
            case 222:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            case 223:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            case 224:
                r = binder.host.taskModule.requestBuilder.createRequest(host, label, subtitle, actionCode);
                r.startLabel = binder.context.getString(R.string.edittask_label_action_start);
                r.cancelLabel = binder.context.getString(R.string.edittask_label_action_cancel);
                r.confirmLabel = binder.context.getString(R.string.btn_finish);
                r.photoLabel = binder.context.getString(R.string.edittask_label_action_photo);
                r.notesLabel = binder.context.getString(R.string.edittask_label_action_notes_optional);
                r.flags |= 0x800L;
                r.flags |= 0x1000L;
                r.flags |= 0x8000000L;
                r.flags |= 0x20000000L;
                r.flags |= 0x40000L;
                break;
            // Any code not listed, such as 0 or a negative value, gets a default request with no
            // labels or flags set here; label, subtitle and the code itself are not passed on.
            default:
                r = binder.createDefault(host, null);
                break;
        }
        // The launcher is built only for the work its constructor does; no reference to it is
        // kept.
        new ActionLauncher(group,r, true, false,false);
        // Dismissing happens after the launch, so the dialog stays up while the request is being
        // handed over.
        holder.dialog.dismiss();
        // Clearing the field drops the holder's reference to the closed dialog; a second click on
        // this listener would then find it null.
        holder.dialog = null;
    }
}
