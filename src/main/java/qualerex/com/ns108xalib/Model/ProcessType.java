package qualerex.com.ns108xalib.Model;

//设定参数的种类
public enum  ProcessType {
    //下面分别是 亮度，锐化，伽马，色温， 增益 的调整类型
    BRIGHENESS,
    /**
     * Declaration order sets ordinal(); reordering shifts ordinals of later constants.
     */
    SHARPNESS,
    GAMMA,
            AWBTEMPRETUREAUTO,
            GAIN
}
