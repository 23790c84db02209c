/*
 * An immutable holder for an endpoint's address and maximum packet size, together with the
 * interface number and alternate setting it belongs to. The constructor stores the values as given
 * and the getters return them unchanged, with no range checks.
 */
package qualerex.com.ns108xalib.Model;

/**
 * 视频流接口某个备用设置上的端点
 */
public class EndPoint {
    private final int endpointAddress;
    private final int interfaceNumber;
    private final int alternateSetting;
    private final int maxPacketSize;

    public EndPoint(int endpointAddress, int interfaceNumber, int alternateSetting, int maxPacketSize) {
        this.endpointAddress = endpointAddress;
        this.interfaceNumber = interfaceNumber;
        this.alternateSetting = alternateSetting;
        this.maxPacketSize = maxPacketSize;
    }

    public int getEndpointAddress() {
        return endpointAddress;
    }

    public int getInterfaceNumber() {
        return interfaceNumber;
    }

    public int getAlternateSetting() {
        return alternateSetting;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }
}
