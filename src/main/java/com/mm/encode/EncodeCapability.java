package com.mm.encode;

/** The encode capability reported with a channel's encode config. */
public class EncodeCapability {
}
