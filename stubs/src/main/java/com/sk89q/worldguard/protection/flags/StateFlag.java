// Stand-in for WorldGuard's StateFlag: a flag that allows or denies (nothing reads the default that callers give).
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    public enum State {
        ALLOW, DENY
    }

    public StateFlag(String name, boolean def) {
        super(name);
    }
}
