package net.caldetra.mea.constants;

/**
 * Actions of the app's own broadcasts.
 */
public class IntentDefinitions {

    /** A push or beacon notification for the running app (extras push_id, convention_id, type, ...). */
    public static class Push {
        public static final String ACTION = "net.caldetra.mea.pushReceived";
    }
}
