/*
 * Stand-in for the native JPEG decoder (libjpeg-jni, which does not exist): a Robolectric shadow
 * of LibJpeg.Decoder's native methods that decodes with the JDK's image reader and converts the
 * picture to I420 (BT.601, chroma taken from each 2x2 block's top-left pixel).
 */
package device;

import com.talbevel.android.LibJpeg.Decoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

@Implements(Decoder.class)
public class ShadowDecoder {
    private static final AtomicLong NEXT_ID = new AtomicLong(1);
    private static final Map<Long, Frame> DECODED = new ConcurrentHashMap<>();

    private static final class Frame {
        byte[] yuv = new byte[0];
        int width;
        int height;
    }

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected long createDecoder() {
        long id = NEXT_ID.getAndIncrement();
        DECODED.put(id, new Frame());
        return id;
    }

    @Implementation
    protected void destroyDecoder(long id) {
        DECODED.remove(id);
    }

    @Implementation
    protected boolean decodeFrameToYUV(long id, byte[] data, int len) {
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(data, 0, len));
        } catch (IOException e) {
            return false;
        }
        Frame frame = DECODED.get(id);
        if (image == null || frame == null) return false;
        int w = image.getWidth() & ~1, h = image.getHeight() & ~1;
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = image.getRGB(x, y), r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                yuv[y * w + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int i = (y / 2) * (w / 2) + x / 2;
                    yuv[w * h + i] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                    yuv[w * h * 5 / 4 + i] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                }
            }
        }
        frame.yuv = yuv;
        frame.width = w;
        frame.height = h;
        return true;
    }

    @Implementation
    protected int getDecodedWidth(long id) {
        Frame frame = DECODED.get(id);
        return frame == null ? 0 : frame.width;
    }

    @Implementation
    protected int getDecodedHeight(long id) {
        Frame frame = DECODED.get(id);
        return frame == null ? 0 : frame.height;
    }

    @Implementation
    protected void getDecodedYUVFrame(long id, byte[] out) {
        Frame frame = DECODED.get(id);
        if (frame != null) System.arraycopy(frame.yuv, 0, out, 0, Math.min(out.length, frame.yuv.length));
    }
}
