package app.ui;

/**
 * Applies a page's settings to a shown dialog. The Long the dialogs pass is the page's background
 * colour (an ARGB value held as a Long, as the pages keep it); null keeps the dialog's own
 * background.
 */
public class PageDialogHelper {

    public static void applyPage(Long pageColour, AlertDialogWrapper dialog) {
        dialog.applyStyle(pageColour == null ? null : pageColour.intValue());
    }
}
