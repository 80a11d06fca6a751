package net.caldetra.mea.view.fragments;

/**
 * Agenda event details.
 */
public class EventDetailsFragment extends ScreenFragment {

    public EventDetailsFragment() {
    }

    public EventDetailsFragment(long eventId, long blockId) {
        arguments().putLong("eventId", eventId);
        arguments().putLong("blockId", blockId);
    }

    /**
     * Valid with an event given to the constructor, or a link ending in an id.
     */
    @Override
    public boolean initDeepLinkParams(String deepLink) {
        super.initDeepLinkParams(deepLink);
        return arguments().containsKey("eventId") || deepLink.matches(".*/\\d+");
    }
}
