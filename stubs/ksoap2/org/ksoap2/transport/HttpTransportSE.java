// Stands in for the ksoap2 library (not served by any registry): only the members this app calls.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** Posts a SOAP 1.1 envelope with HttpURLConnection and parses the reply into SoapObjects. */
public class HttpTransportSE {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;
    /**
     * debug is never read in this stub; in ksoap2, setting it keeps the request and reply text in
     * requestDump and responseDump.
     */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        SoapObject o = (SoapObject) envelope.bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
                + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soap:Body><n0:" + o.getName()
                + " xmlns:n0=\"" + esc(o.getNamespace()) + "\">");
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String n = o.getPropertyName(i);
            Object v = o.getProperty(i);
            if (v instanceof byte[] && envelope.base64) v = Base64.getEncoder().encodeToString((byte[]) v);
            else if (v instanceof byte[]) throw new IOException("byte[] needs MarshalBase64");
            sb.append(v == null ? "<" + n + " xsi:nil=\"true\"/>" : "<" + n + ">" + esc(v.toString()) + "</" + n + ">");
        }
        byte[] request = sb.append("</n0:").append(o.getName()).append("></soap:Body></soap:Envelope>").toString()
                .getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        byte[] reply;
        try {
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request);
            }
            InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
            if (in == null) throw new IOException("HTTP " + c.getResponseCode());
            try (in) {
                reply = in.readAllBytes();
            }
        } finally {
            c.disconnect();
        }
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(new ByteArrayInputStream(reply), null);
        // Skip to soap:Body; its first element is the reply (or a Fault).
        while (p.next() != XmlPullParser.START_TAG || !("Body".equals(p.getName()) && ENV.equals(p.getNamespace()))) {
            if (p.getEventType() == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("no soap:Body");
        }
        if (p.nextTag() != XmlPullParser.START_TAG) throw new XmlPullParserException("empty soap:Body");
        SoapObject top = new SoapObject(p.getNamespace(), p.getName());
        read(p, top);
        if ("Fault".equals(top.getName()) && ENV.equals(top.getNamespace())) {
            Object s = top.getProperty("faultstring");
            throw new SoapFault(s == null ? "SOAP Fault" : s.toString());
        }
        envelope.bodyIn = top;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the element at p into o; returns o if it had element children, else its text. */
    private static Object read(XmlPullParser p, SoapObject o) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        for (int t = p.next(); t != XmlPullParser.END_TAG; t = p.next()) {
            if (t == XmlPullParser.TEXT) text.append(p.getText());
            else if (t == XmlPullParser.START_TAG) o.addProperty(p.getName(), read(p, new SoapObject(p.getNamespace(), p.getName())));
            else if (t == XmlPullParser.END_DOCUMENT) throw new XmlPullParserException("unexpected end");
        }
        // An element with only text comes back as a plain String in this stub, where ksoap2 gives
        // a SoapPrimitive.
        return o.getPropertyCount() > 0 ? o : text.toString();
    }
}
