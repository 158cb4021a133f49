package com.mm.encode;

/** The encode format reported with a channel's encode config. */
public class EncodeFormat {
}
