// Stands in for the ksoap2 library (not served by any registry): only the members this app calls,
// plus the base64 flag the transport reads.
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;

/** Holds the request (bodyOut) and the parsed reply element (bodyIn). */
public class SoapSerializationEnvelope {
    public final int version;
    public Object bodyOut;
    public Object bodyIn;
    /** Set by MarshalBase64.register: byte[] values are written as base64. */
    public boolean base64;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    /** The first property of the reply element, or null when it has none. */
    public Object getResponse() throws SoapFault {
        SoapObject in = (SoapObject) bodyIn;
        return in == null || in.getPropertyCount() == 0 ? null : in.getProperty(0);
    }
}
