/*
 * Stand-in for the UVCCamera library's device filter (com.serenegiant.usb), not served by any
 * registry: reads the <usb-device> entries of an xml resource and matches devices by class,
 * subclass, vendor and product id (an attribute left out matches any value).
 */
package com.serenegiant.usb;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class DeviceFilter {
    private final int deviceClass;
    private final int deviceSubclass;
    private final int vendorId;
    private final int productId;

    /**
     * Reads only class, subclass, vendor-id and product-id, so name, serial-number and exclude
     * attributes in an entry are ignored here, unlike the library's filter, which also compares
     * them.
     */
    private DeviceFilter(XmlPullParser parser) {
        deviceClass = attr(parser, "class");
        deviceSubclass = attr(parser, "subclass");
        vendorId = attr(parser, "vendor-id");
        productId = attr(parser, "product-id");
    }

    private static int attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? -1 : Integer.decode(value);
    }

    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        List<DeviceFilter> filters = new ArrayList<>();
        try (XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(parser));
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad device filter", e);
        }
        return filters;
    }

    public boolean matches(UsbDevice device) {
        return (deviceClass < 0 || deviceClass == device.getDeviceClass())
                && (deviceSubclass < 0 || deviceSubclass == device.getDeviceSubclass())
                && (vendorId < 0 || vendorId == device.getVendorId())
                && (productId < 0 || productId == device.getProductId());
    }
}
