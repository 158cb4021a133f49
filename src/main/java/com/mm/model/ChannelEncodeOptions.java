package com.mm.model;

/** The encode options reported with a channel's encode config. */
public class ChannelEncodeOptions {
}
