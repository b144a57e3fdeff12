// Stand-in for the SOAP client library's primitive answer value, under the name SoapInvoker uses.
package org.a;

public class c {

    /** The element's text. */
    public final String b;

    public c(String text) {
        b = text;
    }

    @Override
    public String toString() {
        return b;
    }
}
