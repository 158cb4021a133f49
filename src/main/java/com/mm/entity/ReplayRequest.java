package com.mm.entity;

/** A playback authority check: the device user and the authority asked for. */
public class ReplayRequest {
    public String userName;
    public String authority;
}
