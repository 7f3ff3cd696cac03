// Stand-in for Forge's LogicalSide (Forge is not available here): which logical side an event runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
