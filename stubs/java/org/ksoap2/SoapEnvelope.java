// Stand-in for ksoap2's SoapEnvelope (no registry serves ksoap2): a SOAP 1.1 envelope holding the
// outgoing request and the incoming response body.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** Kept only; the stand-in writes the envelope in UTF-8 without an encodingStyle attribute. */
    public String encodingStyle;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
