/*
 * Stand-in for the NS108X USB-accessory camera, the device at the other end of the accessory's
 * streams (it can't be had here). Together with ShadowNS108XAccDevice (its native driver) and
 * ShadowDecoder (the JPEG decoder) it lets the library run under Robolectric.
 *
 * attach() plugs it in: the accessory appears in UsbManager with permission granted, and the file
 * Robolectric opens for the accessory becomes a FIFO this camera writes into. It describes one
 * format (MJPEG 1280x720), one streaming endpoint and a processing unit, keeps the probe/commit and
 * image-control values the driver sets, and while started streams JPEG frames (a generated
 * picture) as 64 KiB payload blocks, with a 512-byte control block ("NORELSYS" at its end) before
 * a payload block whenever there is news: "SNAP" at 0 for the snapshot key, "BAT" and a 16-bit
 * value at 16 for the charge, "STOP" at 32 when the driver stops it. unplug() pulls it out.
 * Firmware images it takes start with "NS108X" and a little-endian int version.
 */
package device;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class NS108XCamera {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    static final int BLOCK = 65536;
    static final int CONTROL = 512;
    static final String SERIAL = "NS108X-20261215-0001";

    private static NS108XCamera plugged;

    final Map<Integer, short[]> controls = new HashMap<>();
    final byte[] probe = new byte[26];
    int alternateSetting;
    int firmwareVersion = 0x0212;
    int frames;
    private final UsbAccessory accessory;
    private final File fifo;
    private final Deque<byte[]> news = new ArrayDeque<>();
    private FileInputStream reader;
    private Thread streaming;
    private volatile boolean stopRequested;

    private NS108XCamera(UsbAccessory accessory, File fifo) {
        this.accessory = accessory;
        this.fifo = fifo;
        resetControls();
    }

    /**
     * Plugs the camera in and grants the app permission for it.
     */
    public static synchronized NS108XCamera attach() throws IOException, InterruptedException {
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").toFile();
        File fifo = new File(dir, "usb-accessory-file");
        fifo.delete();
        if (new ProcessBuilder("mkfifo", fifo.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IOException("mkfifo failed");
        }
        UsbAccessory accessory = new UsbAccessory("Qualerex", "NS108X", "UV camera", "2.12", "", SERIAL);
        plugged = new NS108XCamera(accessory, fifo);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(usb).setAttachedUsbAccessory(accessory);
        Shadows.shadowOf(usb).grantPermission(accessory);
        return plugged;
    }

    static synchronized NS108XCamera plugged() {
        return plugged;
    }

    /**
     * Pulls the camera out: its stream breaks and the system reports the accessory detached.
     */
    public void unplug() throws IOException {
        synchronized (NS108XCamera.class) {
            plugged = null;
        }
        stopRequested = true;
        FileInputStream in = reader;
        if (in != null) in.close();
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            out.write(new byte[CONTROL]);
        }
        fifo.delete();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        Shadows.shadowOf(usb).setAttachedUsbAccessory(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
    }

    /**
     * The snapshot key on the camera is pressed.
     */
    public synchronized void pressSnapshotKey() {
        byte[] block = controlBlock();
        System.arraycopy("SNAP".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 4);
        news.add(block);
    }

    /**
     * The camera reports its battery reading (raw 16-bit value).
     */
    public synchronized void reportCharge(int value) {
        byte[] block = controlBlock();
        System.arraycopy("BAT".getBytes(StandardCharsets.US_ASCII), 0, block, 16, 3);
        block[19] = (byte) value;
        block[20] = (byte) (value >> 8);
        news.add(block);
    }

    boolean isOpenedBy(FileInputStream in) {
        if (in == null) return false;
        reader = in;
        return true;
    }

    void resetControls() {
        // value, default, min, max per UVC processing-unit selector
        controls.put(2, new short[]{0, 0, -64, 64});
        controls.put(4, new short[]{0, 0, 0, 100});
        controls.put(8, new short[]{3, 3, 0, 7});
        controls.put(9, new short[]{100, 100, 100, 300});
        controls.put(0x0B, new short[]{1, 1, 0, 1});
    }

    synchronized void startStreaming() {
        if (streaming != null) return;
        stopRequested = false;
        streaming = new Thread(this::stream, "NS108X-stream");
        streaming.setDaemon(true);
        streaming.start();
    }

    synchronized void requestStop() {
        byte[] block = controlBlock();
        System.arraycopy("STOP".getBytes(StandardCharsets.US_ASCII), 0, block, 32, 4);
        news.add(block);
        stopRequested = true;
    }

    private static byte[] controlBlock() {
        byte[] block = new byte[CONTROL];
        byte[] end = "NORELSYS".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(end, 0, block, CONTROL - end.length, end.length);
        return block;
    }

    private void stream() {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            while (true) {
                byte[] control;
                synchronized (this) {
                    control = news.poll();
                }
                if (control != null) {
                    out.write(control);
                    if (stopRequested && new String(control, 32, 4, StandardCharsets.US_ASCII).equals("STOP")) break;
                }
                if (stopRequested && control == null) break;
                while (pending.size() < BLOCK) {
                    pending.write(jpeg(frames));
                    synchronized (this) {
                        frames++;
                    }
                    // Frames are written about every 60 ms, close to 17 a second, although the
                    // format reported in UvcGetConfiguration gives an interval of 333333, which in
                    // UVC's 100 ns units is 33.3 ms, or 30 frames a second; a UVC device streams
                    // at the interval it reports.
                    Thread.sleep(60);
                }
                byte[] all = pending.toByteArray();
                out.write(all, 0, BLOCK);
                pending.reset();
                pending.write(all, BLOCK, all.length - BLOCK);
            }
        } catch (IOException | InterruptedException gone) {
            // the app closed the accessory or the camera was pulled out
        } finally {
            synchronized (this) {
                streaming = null;
            }
        }
    }

    /**
     * Colour bars with a white bar that moves from frame to frame.
     */
    static byte[] jpeg(int frame) throws IOException {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color[] bars = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
        for (int i = 0; i < bars.length; i++) {
            g.setColor(bars[i]);
            g.fillRect(i * WIDTH / bars.length, 0, WIDTH / bars.length, HEIGHT);
        }
        g.setColor(Color.WHITE);
        g.fillRect((frame * 16) % WIDTH, HEIGHT / 3, 16, HEIGHT / 3);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    public static byte[] firmware(int version) {
        byte[] image = Arrays.copyOf("NS108X".getBytes(StandardCharsets.US_ASCII), 64);
        image[6] = (byte) version;
        image[7] = (byte) (version >> 8);
        image[8] = (byte) (version >> 16);
        image[9] = (byte) (version >> 24);
        return image;
    }
}
