/*
 * An immutable pairing of a format descriptor with one of its frame descriptors, holding the
 * format index and subtype, frame index, size and frame interval, plus the compreIndex that
 * identifies the pair.
 */
package qualerex.com.ns108xalib.Model;

/**
 * 设备支持的一种格式与分辨率（格式描述符加帧描述符）
 */
public class UvcSupportFormat {
    private final int compreIndex;
    private final int formatIndex;
    private final int formatType;
    private final int frameIndex;
    private final int width;
    private final int height;
    private final int frameInterval;

    /**
     * @param compreIndex   这一格式加分辨率的编号，uvcInit 以它选格式
     * @param formatType    格式描述符子类型，6 为 MJPEG
     * @param frameInterval 帧间隔，单位 100ns
     */
    public UvcSupportFormat(int compreIndex, int formatIndex, int formatType, int frameIndex, int width, int height, int frameInterval) {
        this.compreIndex = compreIndex;
        this.formatIndex = formatIndex;
        this.formatType = formatType;
        this.frameIndex = frameIndex;
        this.width = width;
        this.height = height;
        // The interval is in 100 ns units, so 333333 means about 33.3 ms per frame, or roughly 30
        // frames per second.
        this.frameInterval = frameInterval;
    }

    public int getCompreIndex() {
        return compreIndex;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public int getFormatType() {
        return formatType;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameInterval() {
        return frameInterval;
    }
}
