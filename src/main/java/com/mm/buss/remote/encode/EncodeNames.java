package com.mm.buss.remote.encode;

/**
 * Display names of the SDK's video compressions (indexed by emCompression) and H.264 profiles
 * (indexed by emProfile - 1: baseline, main, extended, high).
 */
public class EncodeNames {
    public static final String[] COMPRESSION_NAMES = {"MPEG4", "MS-MPEG4", "MPEG2", "MPEG1", "H.263", "MJPEG",
            "FCC-MPEG4", "H.264", "H.265", "SVAC"};
    public static final String[] PROFILE_NAMES = {"H.264B", "H.264", "H.264E", "H.264H"};
}
