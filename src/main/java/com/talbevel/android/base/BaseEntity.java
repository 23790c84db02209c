/*
 * Serializable base that subclasses extend to share the code and desc string fields.
 */
package com.talbevel.android.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {

    public String code;
    public String desc;
}
