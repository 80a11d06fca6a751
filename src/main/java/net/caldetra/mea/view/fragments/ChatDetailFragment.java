/*
 * Each setter writes one detail of the chat partner into the screen's argument bundle under its
 * own key; calling a setter again overwrites that value, and the setters work in any order.
 */
package net.caldetra.mea.view.fragments;

/**
 * One chat conversation.
 */
public class ChatDetailFragment extends ScreenFragment {

    public void setReceiverID(String receiverId) {
        arguments().putString("receiverId", receiverId);
    }

    public void setReceiverFirstName(String firstName) {
        arguments().putString("receiverFirstName", firstName);
    }

    public void setReceiverLastName(String lastName) {
        arguments().putString("receiverLastName", lastName);
    }

    public void setReceiverName(String name) {
        arguments().putString("receiverName", name);
    }
}
