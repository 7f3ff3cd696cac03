// Stand-in for Minecraft's chat hover event (the game is not available here): only show_text is supported.
package net.minecraft.network.chat;

public class HoverEvent {
    final Action<?> action;
    final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        final String name;

        private Action(String name) {
            this.name = name;
        }
    }
}
