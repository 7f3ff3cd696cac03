// Stand-in for Minecraft's chat click event (the game is not available here): an action and its value.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action m_130622_() {
        return action;
    }

    public String m_130623_() {
        return value;
    }

    public enum Action {
        OPEN_URL, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD
    }
}
