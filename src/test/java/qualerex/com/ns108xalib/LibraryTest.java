package qualerex.com.ns108xalib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.talbevel.android.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import device.NS108XCamera;
import qualerex.com.ns108xalib.Model.ImgProcessUnit;
import qualerex.com.ns108xalib.Model.StorageState;
import qualerex.com.ns108xalib.Model.UvcSupportFormat;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    private static Intent broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return intent;
        }
        return null;
    }

    @Test
    public void callsOnTheAccessory() throws Exception {
        NS108XCamera camera = NS108XCamera.attach();
        NS108XAccDevice device = new NS108XAccDevice(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals("2.12.23", device.getVersion());
        assertEquals(StorageState.ERR, device.testUnitReady((byte) 0));
        assertTrue(device.openAccessory());

        List<UvcSupportFormat> formats = device.getSupportFormat();
        assertEquals(1, formats.size());
        assertEquals(1280, formats.get(0).getWidth());
        assertEquals(6, formats.get(0).getFormatType());
        assertTrue(device.isBrightnessEnabled() && device.isSharpnessEnable() && device.isGammaEnable()
                && device.isGainEnable() && device.isAwbTempretureAutoEnable());

        ImgProcessUnit brightness = device.getBrightness();
        assertEquals(-64, brightness.getMinValue());
        assertEquals(64, brightness.getMaxValue());
        assertTrue(device.setBrightnessValue((short) -20));
        assertEquals(-20, device.getBrightness().getCurValue());
        assertFalse(device.setBrightnessValue((short) 100));
        assertTrue(device.setGammaValue((short) 220));
        assertEquals(220, device.getGamma().getCurValue());
        assertTrue(device.setSharpnessValue((short) 5));
        assertTrue(device.setGainValue((short) 40));
        assertEquals(40, device.getGain().getCurValue());
        assertEquals(-1, device.getAwbTempretureAuto().getMaxValue());
        assertTrue(device.chipReset());
        assertEquals(0, device.getBrightness().getCurValue());

        assertEquals("NS108X-20261215-0001", device.getSN());
        assertEquals(0x212, device.getDeviceFwVersion());
        byte[] firmware = NS108XCamera.firmware(0x300);
        assertTrue(device.checkFwData(firmware));
        assertFalse(device.checkFwData(new byte[64]));
        assertFalse(device.updateFw(firmware, "another"));
        assertTrue(device.updateFw(firmware, null));
        assertEquals(0x300, device.getDeviceFwVersion());
        assertEquals(StorageState.READY, device.testUnitReady((byte) 0));
        assertEquals(StorageState.NOTREADY, device.testUnitReady((byte) 1));

        device.setSnapDelay(10);
        assertTrue(device.uvcInit(formats.get(0).getCompreIndex()));
        assertTrue(device.isRunning());
        byte[] data = new byte[4096];
        assertEquals(4096, device.uvcReceive(data, 4096));
        camera.reportCharge(1023);
        camera.pressSnapshotKey();
        assertTrue(TestHost.waitFor(() -> broadcast("com.qualerex.uvc.action.UVC_SNAPSHOT") != null));
        assertEquals(4.70f, broadcast("com.qualerex.uvc.action.UVC_CHARGE").getFloatExtra("CHARGE", 0), 0.01f);
        assertTrue(device.uvcStop());
        assertFalse(device.isRunning());
        device.closeAccessory();
        assertNull(device.getSN());
    }

    /**
     * Controller reads 512-byte heads and 64 KiB of payload after each; a head ending in NORELSYS
     * is a control block: SNAP at 0, BAT and a value at 16, STOP at 32.
     */
    @Test
    public void controllerKeepsPayloadAndActsOnControlBlocks() throws Exception {
        NS108XAccDevice device = new NS108XAccDevice(Robolectric.buildActivity(Activity.class).setup().get());
        File stream = File.createTempFile("accessory", ".bin");
        byte[] payload = new byte[65536];
        for (int i = 0; i < payload.length; i++) payload[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(stream)) {
            out.write(payload);
            out.write(control(0, "SNAP", 16, "BAT", 19, new byte[]{(byte) 0xff, 0x03}));
            out.write(payload);
            out.write(control(32, "STOP"));
        }
        CircleBuffer buffer = new CircleBuffer(4 * 65536);
        Controller controller = new Controller(device, buffer, new FileInputStream(stream), (byte) 0x81, 0);
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        controller.startCapture(started, stopped);
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertEquals(2 * 65536, buffer.readable());
        byte[] read = new byte[65536];
        assertEquals(65536, buffer.readBytes(read, 65536));
        assertArrayEquals(payload, read);
        assertTrue(controller.isSnapEvent());
        assertEquals(4.70f, controller.chargeValue, 0.01f);
        assertFalse(controller.isCameraRunning());
    }

    private static byte[] control(Object... fields) {
        byte[] block = new byte[512];
        System.arraycopy("NORELSYS".getBytes(StandardCharsets.US_ASCII), 0, block, 504, 8);
        for (int i = 0; i < fields.length; i += 2) {
            byte[] value = fields[i + 1] instanceof String ? ((String) fields[i + 1]).getBytes(StandardCharsets.US_ASCII) : (byte[]) fields[i + 1];
            System.arraycopy(value, 0, block, (Integer) fields[i], value.length);
        }
        return block;
    }

    @Test
    public void circleBufferWrapsDropsTheOldestAndStops() throws Exception {
        CircleBuffer buffer = new CircleBuffer(8);
        buffer.writeBytes(new byte[]{1, 2, 3, 4, 5, 6}, 6);
        byte[] out = new byte[8];
        assertEquals(4, buffer.readBytes(out, 4));
        buffer.writeBytes(new byte[]{7, 8, 9, 10, 11, 12, 13, 14}, 8);
        assertEquals(8, buffer.readable());
        assertEquals(8, buffer.readBytes(out, 8));
        assertArrayEquals(new byte[]{7, 8, 9, 10, 11, 12, 13, 14}, out);

        Thread writer = new Thread(() -> buffer.writeBytes(new byte[]{1, 2, 3}, 3));
        writer.start();
        assertEquals(3, buffer.readBytes(out, 3));
        buffer.writeBytes(new byte[]{4}, 1);
        buffer.setStoped(true);
        buffer.getLock().lock();
        buffer.signalNotEmptyCondition();
        buffer.getLock().unlock();
        assertEquals(1, buffer.readBytes(out, 3));
        assertEquals(-1, buffer.readBytes(out, 3));
    }

    @Test
    public void littleEndianAndBits() {
        assertArrayEquals(new byte[]{0x15, 0x16, 0x05, 0x00}, Utils.intToBytesLE(333333));
        assertEquals(-2, Utils.byteToShortLE(new byte[]{(byte) 0xfe, (byte) 0xff}));
        assertEquals(0x0212, Utils.byteToShortLE(new byte[]{0x12, 0x02}));
        assertTrue(Utils.isIntNumberNBitONEInBinary(1 << 12, 12));
        assertFalse(Utils.isIntNumberNBitONEInBinary(1 << 12, 11));
    }
}
