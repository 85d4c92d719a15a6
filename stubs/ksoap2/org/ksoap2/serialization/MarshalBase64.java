// Stands in for the ksoap2 library (not served by any registry): only the members this app calls.
package org.ksoap2.serialization;

/** Makes the envelope write byte[] property values as base64 text. */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
