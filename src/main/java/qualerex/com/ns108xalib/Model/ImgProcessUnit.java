/*
 * Holds one short-valued setting, which is its current value with a default, minimum and maximum,
 * set in the constructor and read back through getters.
 */
package qualerex.com.ns108xalib.Model;

public class ImgProcessUnit {
    public short defaultValue;
    public short minValue;
    public short maxValue;
    public short curValue;
    /**
     * The current value comes first, before default, min and max, and nothing checks that it lies
     * in range.
     */
    public ImgProcessUnit(short value, short def, short min, short max){
        defaultValue = def;
        minValue = min;
        maxValue = max;
        curValue = value;
    }

    public short getMaxValue() {
        return maxValue;
    }

    public short getMinValue() {
        return minValue;
    }

    public short getDefaultValue() {
        return defaultValue;
    }

    public short getCurValue() {
        return curValue;
    }
}
