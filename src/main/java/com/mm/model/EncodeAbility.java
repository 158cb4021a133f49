package com.mm.model;

/** The encode abilities of a channel's main and extra streams. */
public class EncodeAbility {
    public EncodeStreamAbility[] mainStreamAbilities;
    public EncodeStreamAbility[] extraStreamAbilities;
}
