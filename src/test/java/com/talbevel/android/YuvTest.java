package com.talbevel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talbevel.android.Encoder.YUVHelper;

import org.junit.Test;

/**
 * Frame conversions on a 4x2 frame whose every byte tells where it came from.
 */
public class YuvTest {
    private static final int W = 4, H = 2;

    /** Y 0..7, U 100..101, V 200..201 */
    private static byte[] i420() {
        return new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 100, 101, (byte) 200, (byte) 201};
    }

    @Test
    public void nv21InterleavesVThenUAndConvertsBack() {
        byte[] nv21 = new byte[12];
        YUVHelper.nativeI420toNV21(i420(), nv21, W, H);
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, (byte) 200, 100, (byte) 201, 101}, nv21);
        byte[] back = new byte[12];
        YUVHelper.nativeNV21toI420(nv21, back, W, H);
        assertArrayEquals(i420(), back);
    }

    @Test
    public void mirrorReversesEveryRowOfEveryPlane() {
        byte[] mirrored = new byte[12];
        YUVHelper.nativeI420Mirror(i420(), mirrored, W, H);
        assertArrayEquals(new byte[]{3, 2, 1, 0, 7, 6, 5, 4, 101, 100, (byte) 201, (byte) 200}, mirrored);
    }

    @Test
    public void sideBySidePutsTheRightFrameAfterEachLeftRowAndFlipsItForNegativeHeight() {
        byte[] right = new byte[12];
        for (int i = 0; i < 12; i++) right[i] = (byte) (50 + i);
        byte[] both = new byte[24];
        YUVHelper.nativeStereoI420Frame(both, i420(), right, W, H);
        assertArrayEquals(new byte[]{0, 1, 2, 3, 50, 51, 52, 53, 4, 5, 6, 7, 54, 55, 56, 57,
                100, 101, 58, 59, (byte) 200, (byte) 201, 60, 61}, both);
        YUVHelper.nativeStereoI420Frame(both, i420(), right, W, -H);
        assertEquals(54, both[4]);
        assertEquals(50, both[12]);
    }
}
