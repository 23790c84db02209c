/*
 * An immutable holder for one video-control unit: its descriptor subtype, unit id, interface and
 * control bitmap. Single bits of the bitmap can be tested with Utils.isIntNumberNBitONEInBinary,
 * which counts bits from 0.
 */
package qualerex.com.ns108xalib.Model;

/**
 * 视频控制接口上的一个单元（输入终端、处理单元、编码单元）
 */
public class UnitSupport {
    private final int unitType;
    private final int unitId;
    private final int uvcInterface;
    private final int bmControls;

    /**
     * @param unitType   描述符子类型：2 输入终端，5 处理单元，7 编码单元
     * @param bmControls 支持的控制项位图
     */
    public UnitSupport(int unitType, int unitId, int uvcInterface, int bmControls) {
        this.unitType = unitType;
        this.unitId = unitId;
        this.uvcInterface = uvcInterface;
        this.bmControls = bmControls;
    }

    public int getUnitType() {
        return unitType;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getUvcInterface() {
        return uvcInterface;
    }

    public int getBmControls() {
        return bmControls;
    }
}
