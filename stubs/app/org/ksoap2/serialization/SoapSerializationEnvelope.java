// Stand-in for the ksoap2 SOAP client library's SOAP 1.1 envelope: writes the request body from
// the outgoing object and reads the answer's body into an object or primitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style (unqualified, untyped) properties; this envelope always writes them so. */
    public boolean dotNet;

    SoapObject out;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** Sets the outgoing object. */
    public void setOutputSoapObject(Object request) {
        out = (SoapObject) request;
    }

    public String requestXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(out.name).append(" xmlns=\"").append(escape(out.namespace)).append("\">");
        for (int i = 0; i < out.names.size(); i++) {
            String n = out.names.get(i);
            Object v = out.values.get(i);
            sb.append('<').append(n).append('>').append(v == null ? "" : escape(v.toString()))
                    .append("</").append(n).append('>');
        }
        return sb.append("</").append(out.name).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads an answer envelope; a SOAP fault is an IOException. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstChild(root, "Body");
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP answer: " + e.getMessage(), e);
        }
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new IOException("SOAP answer without a body");
        }
        // A fault throws here at once; ksoap2 instead stores a SoapFault in bodyIn and throws it
        // from getResponse.
        if ("Fault".equals(content.getLocalName())) {
            Element reason = firstChild(content, "faultstring");
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        bodyIn = read(content);
    }

    private static Object read(Element element) {
        if (firstChild(element, null) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                object.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return object;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
