package core;

/**
 * Log categories under the names the listeners and dialogs use when they report a press or an
 * action to the application's log methods; the values are AppLogger's categories.
 */
public final class Analytics {

    public static final int BUTTON_EVENT = AppLogger.CATEGORY_PRESS;
    public static final int BUTTON_PRESS = AppLogger.CATEGORY_PRESS;
    public static final int CLICK = AppLogger.CATEGORY_PRESS;
    public static final int EVENT_PRESS = AppLogger.CATEGORY_PRESS;
    public static final int EVENT_PRESSED = AppLogger.CATEGORY_PRESS;
    public static final int LOG_CATEGORY = AppLogger.CATEGORY_PRESS;
    public static final int PRESS_EVENT = AppLogger.CATEGORY_PRESS;
    public static final int TIP_MENU = AppLogger.CATEGORY_PRESS;
    public static final int TYPE_PRESS = AppLogger.CATEGORY_PRESS;
    public static final int pressEvent = AppLogger.CATEGORY_PRESS;

    public static final int ACTION_EVENT = AppLogger.CATEGORY_ACTION;
    public static final int APP_MAIN = AppLogger.CATEGORY_ACTION;
    public static final int DIALOG_ACTION = AppLogger.CATEGORY_ACTION;
    public static final int EVENT_ACTION = AppLogger.CATEGORY_ACTION;
    public static final int EVENT_CLOSE_ALL = AppLogger.CATEGORY_ACTION;
    public static final int LOG_ACTION = AppLogger.CATEGORY_ACTION;
    public static final int TYPE_ACTION = AppLogger.CATEGORY_ACTION;

    /** User-interface actions. */
    public static final class UI_ACTION {
        public static final int CLICK = AppLogger.CATEGORY_PRESS;

        private UI_ACTION() {
        }
    }

    private Analytics() {
    }
}
