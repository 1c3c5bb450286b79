package core;

/**
 * The categories and event ids that callers hand to the application's log methods (logEvent,
 * logAction, log ...): presses of views and buttons, actions, and system broadcasts. The many
 * names are the callers' own; each stands for one of the three categories.
 */
public final class AppLogger {

    /** A view or button was pressed ("pressed ..." entries). */
    public static final int CATEGORY_PRESS = 1;
    /** An action was taken ("action ..." entries). */
    public static final int CATEGORY_ACTION = 2;
    /** A system broadcast: battery, airplane mode, shutdown. */
    public static final int CATEGORY_SYSTEM = 3;

    public static final int CATEGORY_UI = CATEGORY_PRESS;
    public static final int CONTENT_VIEW_ID = CATEGORY_PRESS;
    public static final int EVENT = CATEGORY_PRESS;
    public static final int EVENT_PRESS = CATEGORY_PRESS;
    public static final int LEVEL_PRESS = CATEGORY_PRESS;
    public static final int LOG_LEVEL = CATEGORY_PRESS;
    public static final int LOG_LEVEL_CLICKS = CATEGORY_PRESS;
    public static final int LOG_UI = CATEGORY_PRESS;
    public static final int TYPE_PRESS = CATEGORY_PRESS;
    public static final int UI_ACTION = CATEGORY_PRESS;
    public static final int UI_LEVEL = CATEGORY_PRESS;
    public static final int USER_ACTION = CATEGORY_PRESS;
    public static final int clickCategory = CATEGORY_PRESS;

    public static final int ACTION = CATEGORY_ACTION;
    public static final int ACTION_LOG_LEVEL = CATEGORY_ACTION;
    public static final int CONTENT_HASHCODE = CATEGORY_ACTION;
    public static final int EVENT_ACTION = CATEGORY_ACTION;
    public static final int LEVEL_ACTION = CATEGORY_ACTION;
    public static final int LEVEL_INFO = CATEGORY_ACTION;
    public static final int LOG_ACTION = CATEGORY_ACTION;
    public static final int TYPE_DIALOG = CATEGORY_ACTION;
    public static final int UI_STATE = CATEGORY_ACTION;
    public static final int actionCategory = CATEGORY_ACTION;

    /** Ids of the system events logged under CATEGORY_SYSTEM. */
    public static final int EVENT_BATTERY_LOW = 1;
    public static final int EVENT_BATTERY_OKAY = 2;
    public static final int EVENT_AIRPLANE_MODE_ON = 3;
    public static final int EVENT_AIRPLANE_MODE_OFF = 4;
    public static final int EVENT_SHUTDOWN = 5;

    private AppLogger() {
    }
}
