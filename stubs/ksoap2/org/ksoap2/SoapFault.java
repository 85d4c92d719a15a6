// Stands in for the ksoap2 library (not served by any registry): only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/** A soap:Fault reply; the message is its faultstring. */
public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
