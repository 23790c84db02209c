/*
 * Reads fixed-layout blocks from a device input stream on a background thread and copies frame
 * payload into a shared circular buffer, which uvcReceive consumes. startCapture launches
 * CameraCaptureThread. That thread reads a 512-byte header block and checks its last eight bytes
 * against a trailing descriptor. A match makes the block an event (stop, charge or snapshot);
 * otherwise the block starts a 65536-byte frame whose rest is read in chunks of at most 16384
 * bytes. Charge and snapshot events reach the device as delayed one-shot broadcasts. Shutdown is
 * coordinated through the running flag, two latches and a lock condition that ReadRemainDataThread
 * signals after draining leftover bytes.
 */
package qualerex.com.ns108xalib;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Controller {

    /**
     * This is the capture loop's exit condition. It starts true, so no loop runs until
     * startCapture clears it.
     */
    private volatile boolean closeCamera;
    private FileInputStream fin;
    NS108XAccDevice device;
    long readsize = 0;
    /**
     * Scratch buffer shared by the reads and every header check, so the event checks only make
     * sense right after a header block has been read into it.
     */
    byte[] readBuff;
    private final static int SNAP_SIZE = 512;
    private final static byte stillEventHeader[] = {0x53, 0x4E, 0x41, 0x50};
    private final static byte chargeEventHeader[] = {0x42, 0x41, 0x54};
    private final static byte stopEventHeader[] = {0x53, 0x54, 0x4F, 0x50};
    private final static byte endDescriptor[] = {0x4E, 0x4F, 0x52, 0x45, 0x4C, 0x53, 0x59, 0x53};
    private Lock cameraStateLock;
    private Condition cameraStop;
    /**
     * Set by waitCameraStop so that ReadRemainDataThread signals the condition only when a waiter
     * exists; both sides access it under cameraStateLock.
     */
    private boolean waitStop;
    private boolean connectErr;
    private long snapDelay;
    private long chargeDelay;
    private final int CHARGE_HEADER_OFFSET = 16;
    /**
     * 16 + 3 = 19, so the charge value occupies bytes 19 and 20 of the header block.
     */
    private final int CHARGE_VALUE_OFFSET = CHARGE_HEADER_OFFSET + chargeEventHeader.length;
    private final int STOP_VALUE_OFFSET = 32;
    /**
     * 512 - 8 = 504, so the descriptor is compared against bytes 504 to 511 of the header block.
     */
    private final int END_DESCRIPTOR_OFFSET = SNAP_SIZE - endDescriptor.length;
    private volatile boolean cameraRunning;
    private final long WAIT_TIMEOUT_SEC = 5;
    boolean needAbandon;
    Handler handler;
    private final int ENDPOINT_BIT = 10;
    private byte endPoint;
    float chargeValue;
    volatile boolean isSnap;
    private CountDownLatch stopCapLatch;
    private CircleBuffer circleBuffer;

    /**
     * Leaves the stream and circular buffer unset and endPoint at -1. The snapDelay argument
     * replaces the 2000 assigned first.
     */
    public Controller(NS108XAccDevice device, long snapDelay) {
        this.snapDelay = 2000;
        cameraStateLock = new ReentrantLock();
        cameraStop = cameraStateLock.newCondition();
        chargeDelay = 10;
        readBuff = new byte[16384];
        closeCamera = true;  //shutdown the thread;
        stopCapLatch = new CountDownLatch(1);
        setCameraRunning(false);
        isSnap = false;
        needAbandon = false;
        endPoint = -1;
        this.device = device;
        this.snapDelay = snapDelay;
    }

    /**
     * Supplies the stream the capture thread reads and the buffer that receives frame payload.
     */
    public Controller(NS108XAccDevice device, CircleBuffer buffer, FileInputStream fin, byte endPoint, long snapDelay) {
        this.snapDelay = 2000;
        cameraStateLock = new ReentrantLock();
        cameraStop = cameraStateLock.newCondition();
        chargeDelay = 10;
        readBuff = new byte[16384];
        closeCamera = true;  //shutdown the thread;
        this.circleBuffer = buffer;
        this.fin = fin;
        stopCapLatch = new CountDownLatch(1);
        setCameraRunning(false);
        this.endPoint = endPoint;
        isSnap = false;
        needAbandon = false;
        this.device = device;
        this.snapDelay = snapDelay;
    }

    /**
     * The first latch is released once the thread has marked the camera running, and the second
     * when the thread ends. closeCamera is cleared before the thread starts, so its loop runs at
     * least one pass.
     */
    protected synchronized void startCapture(CountDownLatch latch, CountDownLatch c) {
        closeCamera = false;
        connectErr = false;
        CameraCaptureThread thread = new CameraCaptureThread(latch, c);
        new Thread(thread).start();
    }

    protected int uvcReceive(byte[] recvBuff, int size) {
        return circleBuffer.readBytes(recvBuff, size);
    }

    /**
     * A match means the header block carries an event rather than the start of frame data.
     */
    private boolean checkTail() {
        for (int i = 0; i < endDescriptor.length; i++) {
            if (endDescriptor[i] != readBuff[END_DESCRIPTOR_OFFSET + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the first four bytes; on a match it sets isSnap and schedules one broadcast after
     * snapDelay milliseconds on a fresh Timer.
     */
    private boolean snapEvent() {
        for (int i = 0; i < stillEventHeader.length; i++) {
            if (stillEventHeader[i] != readBuff[i]) {
                return false;
            }
        }

        setSnap(true);
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                device.sendBroadcast("com.qualerex.uvc.action.UVC_SNAPSHOT", false);
                timer.cancel();// 只用一次，结束计时线程
            }
        };
        timer.schedule(task, snapDelay);
        return true;
    }

    /**
     * Compares bytes 32 to 35 only and has no side effects.
     */
    private boolean stopEvent() {
        for (int i = 0; i < stopEventHeader.length; i++) {
            if (stopEventHeader[i] != readBuff[i + STOP_VALUE_OFFSET]) {
                return false;
            }
        }
        return true;
    }

    private boolean chargeEvent() {
        for (int i = 0; i < chargeEventHeader.length; i++) {
            if (chargeEventHeader[i] != readBuff[i + CHARGE_HEADER_OFFSET]) {
                return false;
            }
        }
        // Little-endian 16-bit value; the masks stop sign extension. For example, bytes 19 = 0x00
        // and 20 = 0x04 give 1024.
        int value = ((readBuff[CHARGE_VALUE_OFFSET + 1] << 8) & 0xFF00) | (readBuff[CHARGE_VALUE_OFFSET] & 0xFF);
        double charge = (value * 2 + 1);
        // With value 1024: (2049 * 3.3 / 2048) * 6.7 / 4.7 is about 4.71.
        charge = (charge * 3.3 / 2048 * 6.7 / 4.7);
        setCharge((float) charge);
        // The broadcast fires after chargeDelay (10 ms), and each matching block creates its own
        // Timer.
        final Timer timer2 = new Timer();
        TimerTask task2 = new TimerTask() {
            @Override
            public void run() {
                device.sendBroadcast("com.qualerex.uvc.action.UVC_CHARGE", true);
                timer2.cancel();// 只用一次，结束计时线程
            }
        };
        timer2.schedule(task2, chargeDelay);
        return true;
    }

    /**
     * Guarded by the Controller monitor, which is separate from cameraStateLock.
     */
    protected synchronized void setCameraRunning(boolean isStart) {
        cameraRunning = isStart;
    }

    protected synchronized boolean isCameraRunning() {
        return cameraRunning;
    }

    protected void waitCameraStop() throws InterruptedException {
        // await requires the lock that guards the condition
        cameraStateLock.lock();
        try {
            // The 5-second timeout re-checks the flag, so a signal sent before this wait began
            // cannot block it for good.
            while (isCameraRunning()) {
                waitStop = true;
                cameraStop.await(WAIT_TIMEOUT_SEC, TimeUnit.SECONDS);
            }
        } finally {
            cameraStateLock.unlock();
        }
    }

    protected void setCharge(float value) {
        chargeValue = value;
    }

    protected void setSnap(boolean isStart) {
        isSnap = isStart;
    }

    protected boolean isSnapEvent() {
        return isSnap;
    }

    protected void setSnapDelay(long delay) {
        snapDelay = delay;
    }

    /**
     * Only one instance captures at a time; a second one finds the running flag set and returns at
     * once.
     */
    class CameraCaptureThread implements Runnable {

        CountDownLatch latch;
        CountDownLatch latchStop;

        public CameraCaptureThread(CountDownLatch c, CountDownLatch l) {
            latch = c;
            latchStop = l;
        }

        @Override
        public void run() {
            if (isCameraRunning()) {
                // Both latches are released so callers waiting on either do not block when the
                // start is rejected.
                latchStop.countDown();
                latch.countDown();
                return;
            }
            setCameraRunning(true);
            latch.countDown();
            while (!closeCamera) {
                // each frame starts with a SNAP_SIZE header block, followed by the remaining payload
                boolean isSetHeader = true;
                // Frame size in bytes, header block included.
                long totalRead = 65536;
                long remainRead = 0;
                do {
                    try {
                        if (isSetHeader) {
                            int read = fin.read(readBuff, 0, SNAP_SIZE);
                            // End of stream: handled like a failed read below.
                            if (read < 0) throw new IOException("end of stream");
                            needAbandon = checkTail();
                            if (needAbandon) {
                                if (stopEvent()) {
                                    // Leaves the inner loop; the outer loop then ends because
                                    // closeCamera is true, and cleanup follows it.
                                    closeCamera = true;
                                    break;
                                } else {
                                    chargeEvent();
                                    snapEvent();
                                    // After an event block, the next full 65536 bytes are read as
                                    // payload and written to the buffer without any header check.
                                    remainRead = totalRead - 0;
                                }
                            } else {
                                // The header block counts toward the frame, e.g. 65536 - 512
                                // leaves 65024 to read.
                                remainRead = totalRead - read;
                                circleBuffer.writeBytes(readBuff, read);
                            }
                            isSetHeader = false;
                        } else {
                            // Chunks are capped at 16384, e.g. 65024 is read as 16384, 16384,
                            // 16384, 15872, with more passes if a read returns fewer bytes.
                            int r = (remainRead > 16384) ? 16384 : (int) remainRead;
                            int read = fin.read(readBuff, 0, r);
                            if (read < 0) throw new IOException("end of stream");
                            remainRead = remainRead - read;
                            circleBuffer.writeBytes(readBuff, read);
                        }

                    } catch (Exception e) {
                        // Marks the buffer stopped and wakes consumers blocked on its not-empty
                        // condition so they do not wait forever. It then releases stopCapLatch and
                        // latchStop, and clears the running flag.
                        connectErr = true;
                        circleBuffer.setStoped(true);
                        circleBuffer.getLock().lock();
                        circleBuffer.signalNotEmptyCondition();
                        circleBuffer.getLock().unlock();
                        stopCapLatch.countDown();
                        closeCamera = true;
                        setCameraRunning(false);
                        latchStop.countDown();
                        return;
                    }
                } while (remainRead > 0);
            }
            // Normal exit after a stop event, releasing both stop latches.
            readsize = 0;
            setCameraRunning(false);
            latchStop.countDown();
            stopCapLatch.countDown();
        }
    }

    /**
     * Discards bytes the stream reports as available without blocking, skipping this after a
     * connection error. It then clears the running flag and wakes waitCameraStop.
     */
    class ReadRemainDataThread implements Runnable {
        @Override
        public void run() {
            byte[] dummy = new byte[16384];
            int read = 0;

            try {
                if (!connectErr) {
                    read = fin.available();
                    while (read > 0) {
                        if (read > 16384) {
                            read = 16384;
                        }
                        // The return value is not used; available() is queried again to decide
                        // whether to continue.
                        fin.read(dummy, 0, read);
                        read = fin.available();
                    }
                }
            } catch (IOException e) {
                // draining stops here; the camera state is released below
            } finally {
                // Cleared before signalling so the woken waitCameraStop loop sees false and
                // returns.
                setCameraRunning(false);
                cameraStateLock.lock();
                if (waitStop) {
                    cameraStop.signalAll();
                    waitStop = false;
                }
                cameraStateLock.unlock();
            }
        }
    }
}
