// Part of the device SDK stand-in (com.company.NetSDK): what a simulated device reports for a
// config nobody has set yet, and what each video stream may be set to (the encode capabilities),
// which depend on the compression and size asked for.
package com.company.NetSDK;

final class DeviceDefaults {
    static final int COMPRESSION_MJPG = 5, COMPRESSION_H264 = 7, COMPRESSION_H265 = 8;
    static final int PROFILE_BASELINE = 1, PROFILE_MAIN = 2, PROFILE_HIGH = 4;

    private static final int[][] MAIN_SIZES = {{1920, 1080}, {1280, 720}, {704, 576}};
    private static final int[][] EXTRA_SIZES = {{704, 576}, {352, 288}};
    private static final int[][] EXTRA_MJPG_SIZES = {{352, 288}};

    private DeviceDefaults() {
    }

    static void fill(String command, Object out) {
        if ("Encode".equals(command) && out instanceof CFG_ENCODE_INFO) {
            CFG_ENCODE_INFO info = (CFG_ENCODE_INFO) out;
            format(info.stuMainStream[0].stuVideoFormat, 1920, 1080, 25, 1, 4096);
            format(info.stuExtraStream[0].stuVideoFormat, 704, 576, 15, 0, 512);
        } else if ("MotionDetect".equals(command) && out instanceof CFG_MOTION_INFO) {
            CFG_MOTION_INFO info = (CFG_MOTION_INFO) out;
            info.nSenseLevel = 3;
            for (CFG_MOTION_REGION region : info.stuRegion) {
                region.nMotionRow = info.nMotionRow;
                region.nMotionCol = info.nMotionCol;
                region.nSenseLevel = 60;
            }
        }
    }

    private static void format(CFG_VIDEO_FORMAT f, int width, int height, int fps, int bitRateControl, int bitRate) {
        f.emCompression = COMPRESSION_H264;
        f.abProfile = true;
        f.emProfile = PROFILE_MAIN;
        f.nWidth = width;
        f.nHeight = height;
        f.nFrameRate = fps;
        f.emBitRateControl = bitRateControl;
        f.nBitRate = bitRate;
        f.emImageQuality = 4;
    }

    /**
     * Main stream: H.264 (baseline, main, high) or H.265, 1080P to D1, up to 25 fps. Extra stream:
     * H.264 or MJPEG, D1 or CIF (MJPEG: CIF only, 15 fps). The bit rate range follows the size
     * asked for, or the largest size offered when that one is not offered.
     */
    static void encodeCaps(boolean main, CFG_VIDEO_FORMAT asked, NET_STREAM_CFG_CAPS caps) {
        boolean mjpg = !main && asked.emCompression == COMPRESSION_MJPG;
        caps.dwEncodeModeMask = main ? (1 << COMPRESSION_H264) | (1 << COMPRESSION_H265)
                : (1 << COMPRESSION_H264) | (1 << COMPRESSION_MJPG);
        caps.nH264ProfileRankNum = 3;
        caps.bH264ProfileRank[0] = PROFILE_BASELINE;
        caps.bH264ProfileRank[1] = PROFILE_MAIN;
        caps.bH264ProfileRank[2] = PROFILE_HIGH;
        int[][] sizes = main ? MAIN_SIZES : mjpg ? EXTRA_MJPG_SIZES : EXTRA_SIZES;
        caps.nResolutionTypeNum = sizes.length;
        int pixels = sizes[0][0] * sizes[0][1];
        for (int i = 0; i < sizes.length; i++) {
            caps.stuResolutionTypes[i] = new NET_RESOLUTION_INFO();
            caps.stuResolutionTypes[i].snWidth = sizes[i][0];
            caps.stuResolutionTypes[i].snHight = sizes[i][1];
            if (sizes[i][0] == asked.nWidth && sizes[i][1] == asked.nHeight) {
                pixels = asked.nWidth * asked.nHeight;
            }
        }
        caps.nFPSMax = mjpg ? 15 : 25;
        if (pixels >= 1920 * 1080) {
            caps.nMinBitRateOptions = 1024;
            caps.nMaxBitRateOptions = 8192;
        } else if (pixels >= 1280 * 720) {
            caps.nMinBitRateOptions = 512;
            caps.nMaxBitRateOptions = 4096;
        } else if (pixels >= 704 * 576) {
            caps.nMinBitRateOptions = 256;
            caps.nMaxBitRateOptions = 2048;
        } else {
            caps.nMinBitRateOptions = 64;
            caps.nMaxBitRateOptions = 1024;
        }
    }
}
