// Stand-in for the ksoap2 SOAP client library's envelope base: the SOAP version constant and the
// answer's body, as SoapInvoker uses them.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** The answer's body: a SoapObject, or a SoapPrimitive for a plain value. */
    public Object bodyIn;

    /**
     * Ignores version; ksoap2 stores it.
     */
    public SoapEnvelope(int version) {
    }
}
