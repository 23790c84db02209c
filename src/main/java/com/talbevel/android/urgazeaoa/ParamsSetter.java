/*
 * Holds a 0 to 100 setting for one ProcessType and applies it to an NS108XAccDevice only when it
 * differs from the last applied value, calling the device's getControlUnit and setControlUnit by
 * reflection. setValue only records the value; processValue sends it.
 */
package com.talbevel.android.urgazeaoa;

import android.util.Log;

import java.lang.reflect.Method;

import qualerex.com.ns108xalib.Model.ImgProcessUnit;
import qualerex.com.ns108xalib.Model.ProcessType;
import qualerex.com.ns108xalib.NS108XAccDevice;

public class ParamsSetter {

    private final ProcessType controlType;
    /**
     * Both start at 50, so processValue does nothing until setValue records another value.
     */
    private int oldVal = 50;
    private int newVal = 50;

    public ParamsSetter(ProcessType controlType) {
        this.controlType = controlType;
    }

    public void setValue(int value) {
        newVal = value;
    }

    public boolean valueChanged() {
        return oldVal != newVal;
    }

    public void processValue(NS108XAccDevice ns108XAccDevice) {
        int nVal = newVal;
        if (oldVal != nVal) {
            // Stored before the device call, so a failed call is not retried until the value
            // changes again.
            oldVal = nVal;
            try {
                Class<?> c = ns108XAccDevice.getClass();
                Method m1 = c.getDeclaredMethod("getControlUnit", ProcessType.class);
                Method m2 = c.getDeclaredMethod("setControlUnit", ProcessType.class, short.class);
                m1.setAccessible(true);
                m2.setAccessible(true);

                ImgProcessUnit iu = (ImgProcessUnit) m1.invoke(ns108XAccDevice, controlType);
                // Example: with a unit range of 0 to 255, a setting of 50 is sent as 127.
                if (iu != null) {
                    // map the 0-100 value onto the unit's range
                    short value = (short) (oldVal * (iu.maxValue - iu.minValue) / 100 + iu.minValue);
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
