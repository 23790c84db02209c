/*
 * A fixed-size byte ring shared by a writer and readers under a single ReentrantLock. readPos
 * marks the oldest byte and count the number held, so the next byte goes at (readPos + count) mod
 * capacity. Writers never block and overwrite the oldest data when full, while readers wait on
 * notEmpty until enough bytes arrive or the buffer is stopped.
 */
package qualerex.com.ns108xalib;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 采集线程写、uvcReceive 读的环形缓冲。写满时丢掉最旧的数据，写入方从不等待；
 * 读取等到凑够要的字节数，或缓冲被停止
 */
public class CircleBuffer {
    private final byte[] buffer;
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private int readPos;
    private int count;
    private volatile boolean stoped;

    public CircleBuffer(int size) {
        buffer = new byte[size];
    }

    public void writeBytes(byte[] data, int len) {
        if (len <= 0) return;
        lock.lock();
        try {
            // Only the last capacity bytes of a long write can survive, so the earlier ones are
            // skipped: with capacity 4 and len 10, data[6..9] is copied.
            int offset = Math.max(0, len - buffer.length);
            for (int i = offset; i < len; i++) {
                // When the ring is full, the oldest byte is dropped by moving readPos forward
                // before the write.
                if (count == buffer.length) {
                    readPos = (readPos + 1) % buffer.length;
                    count--;
                }
                buffer[(readPos + count) % buffer.length] = data[i];
                count++;
            }
            notEmpty.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 读 size 个字节到 out；停止后返回剩下的，没有剩下的返回 -1
     */
    public int readBytes(byte[] out, int size) {
        // Capped at capacity so that the wait below can always be met.
        size = Math.min(size, buffer.length);
        lock.lock();
        try {
            // setStoped alone does not wake a reader that is already waiting; a write or
            // signalNotEmptyCondition under getLock is needed for that.
            while (count < size && !stoped) {
                notEmpty.await();
            }
            if (count == 0) return -1;
            // After a stop, a short read is returned: with capacity 8, count 3 and size 5, the
            // result is 3.
            int n = Math.min(size, count);
            for (int i = 0; i < n; i++) {
                out[i] = buffer[(readPos + i) % buffer.length];
            }
            readPos = (readPos + n) % buffer.length;
            count -= n;
            return n;
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and reports no data.
            Thread.currentThread().interrupt();
            return -1;
        } finally {
            lock.unlock();
        }
    }

    public int readable() {
        lock.lock();
        try {
            return count;
        } finally {
            lock.unlock();
        }
    }

    public void setStoped(boolean stoped) {
        this.stoped = stoped;
    }

    public Lock getLock() {
        return lock;
    }

    /**
     * 调用时须持有 getLock()
     */
    public void signalNotEmptyCondition() {
        notEmpty.signalAll();
    }
}
