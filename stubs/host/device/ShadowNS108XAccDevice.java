/*
 * Stand-in for the native driver of the NS108X accessory (libns108x-lib, which does not exist):
 * a Robolectric shadow of NS108XAccDevice's native methods, talking to the NS108XCamera stand-in
 * that is plugged in. Control requests are the UVC setup packets the library builds: 8 bytes
 * (bmRequestType, bRequest, wValue, wIndex, wLength, little-endian) and the data after them.
 */
package device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import qualerex.com.ns108xalib.Model.EndPoint;
import qualerex.com.ns108xalib.Model.UnitSupport;
import qualerex.com.ns108xalib.Model.UvcSupportFormat;
import qualerex.com.ns108xalib.NS108XAccDevice;

@Implements(NS108XAccDevice.class)
public class ShadowNS108XAccDevice {
    private static final int VIDEO_CONTROL = 0;
    private static final int VIDEO_STREAMING = 1;
    private static final int PROCESSING_UNIT = 2;
    /** brightness, contrast, sharpness, gamma, gain, white-balance temperature auto */
    private static final int PROCESSING_CONTROLS = 1 | 1 << 1 | 1 << 4 | 1 << 5 | 1 << 9 | 1 << 12;

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    private static NS108XCamera camera(FileInputStream fin, FileOutputStream fout) {
        NS108XCamera camera = NS108XCamera.plugged();
        return camera != null && fout != null && camera.isOpenedBy(fin) ? camera : null;
    }

    @Implementation
    protected boolean UvcGetConfiguration(FileInputStream fin, FileOutputStream fout, ArrayList<UvcSupportFormat> formats,
                                          ArrayList<EndPoint> endPoints, ArrayList<UnitSupport> units) {
        if (camera(fin, fout) == null) return false;
        formats.add(new UvcSupportFormat(0x11, 1, 6, 1, NS108XCamera.WIDTH, NS108XCamera.HEIGHT, 333333));
        endPoints.add(new EndPoint(0x81, VIDEO_STREAMING, 1, 0x0200));
        endPoints.add(new EndPoint(0x81, VIDEO_STREAMING, 2, 0x0400));
        units.add(new UnitSupport(2, 1, VIDEO_CONTROL, 0));
        units.add(new UnitSupport(5, PROCESSING_UNIT, VIDEO_CONTROL, PROCESSING_CONTROLS));
        return true;
    }

    @Implementation
    protected boolean UvcSetup(FileInputStream fin, FileOutputStream fout, byte[] cmd, int cmdLen, byte[] recvData) {
        NS108XCamera camera = camera(fin, fout);
        if (camera == null || cmdLen < 8) return false;
        int requestType = cmd[0] & 0xff, request = cmd[1] & 0xff, selector = cmd[3] & 0xff;
        int iface = cmd[4] & 0xff, entity = cmd[5] & 0xff;
        synchronized (camera) {
            if (requestType == 0x01 && request == 11) {
                camera.alternateSetting = cmd[2] & 0xff;
                return true;
            }
            if (iface == VIDEO_STREAMING && entity == 0 && (selector == 1 || selector == 2)) {
                if (requestType == 0xa1) {
                    System.arraycopy(camera.probe, 0, recvData, 0, Math.min(recvData.length, camera.probe.length));
                } else {
                    // Probe and commit read back exactly the bytes last written to them, and every
                    // read request returns those same bytes; a UVC device instead negotiates the
                    // probe, filling in fields such as the maximum frame size and payload transfer
                    // size itself, and answers minimum and maximum requests with its ranges.
                    System.arraycopy(cmd, 8, camera.probe, 0, Math.min(cmdLen - 8, camera.probe.length));
                }
                return true;
            }
            short[] control = camera.controls.get(selector);
            if (iface != VIDEO_CONTROL || entity != PROCESSING_UNIT || control == null) return false;
            if (requestType == 0x21 && request == 0x01) {
                short value = (short) ((cmd[8] & 0xff) | (cmd[9] & 0xff) << 8);
                if (value < control[2] || value > control[3]) return false;
                control[0] = value;
                return true;
            }
            int field;
            switch (request) {
                case 0x81:
                    field = 0;
                    break;
                case 0x87:
                    field = 1;
                    break;
                case 0x82:
                    field = 2;
                    break;
                case 0x83:
                    field = 3;
                    break;
                // Only current, default, minimum and maximum are answered here, so GET_RES and
                // GET_INFO fail; a UVC device answers both for every processing-unit control it
                // supports.
                default:
                    return false;
            }
            recvData[0] = (byte) control[field];
            recvData[1] = (byte) (control[field] >> 8);
            return true;
        }
    }

    @Implementation
    protected boolean UvcStartRecv(FileInputStream fin, FileOutputStream fout, byte endPoint, byte interruptEndPoint, byte cmd) {
        NS108XCamera camera = camera(fin, fout);
        if (camera == null || (endPoint & 0xff) != 0x81 || camera.alternateSetting == 0) return false;
        camera.startStreaming();
        return true;
    }

    @Implementation
    protected boolean UvcStop(FileInputStream fin, FileOutputStream fout) {
        NS108XCamera camera = camera(fin, fout);
        if (camera == null) return false;
        camera.requestStop();
        return true;
    }

    @Implementation
    protected int GetSn(FileInputStream fin, FileOutputStream fout, byte[] sn) {
        if (camera(fin, fout) == null) return -1;
        byte[] serial = NS108XCamera.SERIAL.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, sn, 0, serial.length);
        return serial.length;
    }

    @Implementation
    protected int GetDeviceFwVersion(FileInputStream fin, FileOutputStream fout) {
        NS108XCamera camera = camera(fin, fout);
        return camera == null ? -1 : camera.firmwareVersion;
    }

    @Implementation
    protected boolean CheckFw(FileInputStream fin, FileOutputStream fout, byte[] fw) {
        return camera(fin, fout) != null && fw != null && fw.length >= 10
                && new String(fw, 0, 6, StandardCharsets.US_ASCII).equals("NS108X");
    }

    @Implementation
    protected boolean UpdateFw(FileInputStream fin, FileOutputStream fout, byte[] fw, String uuid) {
        NS108XCamera camera = camera(fin, fout);
        if (!CheckFw(fin, fout, fw) || !NS108XCamera.SERIAL.equals(uuid)) return false;
        camera.firmwareVersion = (fw[6] & 0xff) | (fw[7] & 0xff) << 8 | (fw[8] & 0xff) << 16 | (fw[9] & 0xff) << 24;
        return true;
    }

    @Implementation
    protected boolean TestUnitReady(FileInputStream fin, FileOutputStream fout, byte lun) {
        return camera(fin, fout) != null && lun == 0;
    }

    @Implementation
    protected boolean ChipReset(FileInputStream fin, FileOutputStream fout) {
        NS108XCamera camera = camera(fin, fout);
        if (camera == null) return false;
        synchronized (camera) {
            camera.resetControls();
        }
        return true;
    }
}
