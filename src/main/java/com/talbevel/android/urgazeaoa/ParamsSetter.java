package com.talbevel.android.urgazeaoa;

import android.util.Log;

import java.lang.reflect.Method;

import qualerex.com.ns108xalib.Model.ImgProcessUnit;
import qualerex.com.ns108xalib.Model.ProcessType;
import qualerex.com.ns108xalib.NS108XAccDevice;

public class ParamsSetter {

    private final ProcessType controlType;
    /**
     * Both start at 50, so processValue does nothing until setValue supplies a different value.
     */
    private int OldVal = 50;
    private int NewVal = 50;

    public ParamsSetter(ProcessType controlType) {
        this.controlType = controlType;
    }

    public void setValue(int value) {
        NewVal = value;
    }

    public boolean valueChanged() {
        return OldVal != NewVal;
    }

    public void processValue(NS108XAccDevice ns108XAccDevice) {
        int nVal = NewVal;
        if (OldVal != nVal) {
            // The old value is recorded before the device call, so a failed or rejected write is
            // not retried for the same value.
            OldVal = nVal;
            try {
                Class<?> c = ns108XAccDevice.getClass();
                Method m1 = c.getDeclaredMethod("getControlUnit", ProcessType.class);
                Method m2 = c.getDeclaredMethod("setControlUnit", ProcessType.class, short.class);
                m1.setAccessible(true);
                m2.setAccessible(true);

                ImgProcessUnit iu = (ImgProcessUnit) m1.invoke(ns108XAccDevice, controlType);
                if (iu != null) {
                    // map the 0-100 value onto the unit's range
                    short value = (short) (OldVal * (iu.maxValue - iu.minValue) / 100 + iu.minValue);
                    boolean processFlag = (boolean) m2.invoke(ns108XAccDevice, controlType, value);
                    if (processFlag) {
                        Log.w("AOACamera", "setControlUnit OK");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
