package com.mm.logic;

/** What a capture of the play screens makes. */
public class RecordMode {
    public enum CaptureType {
        /** A still picture. */
        capture
    }
}
