/*
 * The control requests a caller issues on a UVC streaming interface: probe set and get, commit
 * set, and alternate-setting selection. Each one reports success as a boolean and takes a recvData
 * buffer.
 */
package qualerex.com.ns108xalib.Model;

/**
 * UVC 视频流接口的控制请求
 */
public interface UvcCamera {

    boolean probeControlSet(byte request, byte[] data, int interfaceNumber, byte[] recvData);

    boolean probeControlGet(byte request, int interfaceNumber, byte[] recvData);

    boolean commitControlSet(byte request, byte[] data, int interfaceNumber, byte[] recvData);

    boolean setInterface(int interfaceNumber, int alternateSetting, byte[] recvData);
}
