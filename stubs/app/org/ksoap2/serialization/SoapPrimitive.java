// Stand-in for the ksoap2 SOAP client library's primitive answer value.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String value;

    /**
     * ksoap2's takes namespace, name, value.
     */
    public SoapPrimitive(String text) {
        value = text;
    }

    /** The element's text. */
    @Override
    public String toString() {
        return value;
    }
}
