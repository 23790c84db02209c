package com.talbevel.android.Encoder;

/**
 * YUV 帧格式转换。I420：Y 平面后接 U、V 平面；NV21：Y 平面后接 VU 交错
 */
public class YUVHelper {

    public static void nativeI420toNV21(byte[] i420, byte[] nv21, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = i420[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
    }

    public static void nativeNV21toI420(byte[] nv21, byte[] i420, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        System.arraycopy(nv21, 0, i420, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            i420[ySize + quarter + i] = nv21[ySize + 2 * i];
            i420[ySize + i] = nv21[ySize + 2 * i + 1];
        }
    }

    /**
     * 左右镜像
     */
    public static void nativeI420Mirror(byte[] src, byte[] dst, int width, int height) {
        int[][] planes = {{0, width, height}, {width * height, width / 2, height / 2}, {width * height * 5 / 4, width / 2, height / 2}};
        for (int[] p : planes) {
            for (int row = 0; row < p[2]; row++) {
                int start = p[0] + row * p[1];
                for (int x = 0; x < p[1]; x++) {
                    dst[start + x] = src[start + p[1] - 1 - x];
                }
            }
        }
    }

    /**
     * 两帧同尺寸的 I420 左右拼成一帧 (2*width)xheight；height 为负时右边一帧上下翻转
     */
    public static void nativeStereoI420Frame(byte[] dst, byte[] left, byte[] right, int width, int height) {
        boolean flip = height < 0;
        int h = Math.abs(height);
        int[][] planes = {{0, width, h}, {width * h, width / 2, h / 2}, {width * h * 5 / 4, width / 2, h / 2}};
        int dstOffset = 0;
        for (int[] p : planes) {
            for (int row = 0; row < p[2]; row++) {
                System.arraycopy(left, p[0] + row * p[1], dst, dstOffset + row * 2 * p[1], p[1]);
                int rightRow = flip ? p[2] - 1 - row : row;
                System.arraycopy(right, p[0] + rightRow * p[1], dst, dstOffset + row * 2 * p[1] + p[1], p[1]);
            }
            dstOffset += 2 * p[1] * p[2];
        }
    }
}
