// Stand-in for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2). It writes the
// outgoing SoapObject as a SOAP 1.1 envelope (properties as child elements, types left implicit;
// with dotNet the children take the method's namespace as .NET services expect) and reads the
// answer: the first element of the response Body becomes a SoapObject (getResponse); a SOAP Fault
// becomes an IOException.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;
    /**
     * This flag is never read, so types are always left implicit. ksoap2 writes xsi:type
     * attributes when it is false.
     */
    public boolean implicitTypes;

    private SoapObject request;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        request = (SoapObject) soapObject;
    }

    /** The parsed first element of the response Body. */
    public Object getResponse() throws IOException {
        // This gives the Body's first element itself, or null before any parse. ksoap2 instead
        // returns that element's single property, or a list of its properties, and throws the
        // SoapFault it holds.
        return response;
    }

    /** The request envelope as XML text. */
    public String writeRequest() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        if (dotNet) {
            xml.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(xml, request);
            xml.append("</").append(request.getName()).append('>');
        } else {
            xml.append("<n0:").append(request.getName()).append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
            writeProperties(xml, request);
            xml.append("</n0:").append(request.getName()).append('>');
        }
        return xml.append("</soap:Body></soap:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder xml, SoapObject object) {
        for (int i = 0; i < object.getPropertyCount(); i++) {
            String name = object.getPropertyName(i);
            Object value = object.getPropertyValue(i);
            // A null value becomes an empty element, while ksoap2 marks it with a null attribute
            // of the XML Schema instance namespace.
            xml.append('<').append(name).append('>');
            if (value instanceof SoapObject)
                writeProperties(xml, (SoapObject) value);
            else if (value != null)
                xml.append(escape(value.toString()));
            xml.append("</").append(name).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads the response envelope. */
    public void parseResponse(byte[] body) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            throw new IOException("bad SOAP response: " + e.getMessage(), e);
        }
        Element soapBody = firstChild(document.getDocumentElement(), "Body");
        Element first = soapBody == null ? null : firstChild(soapBody, null);
        if (first == null)
            throw new IOException("SOAP response without a body element");
        if ("Fault".equals(first.getLocalName())) {
            Element text = firstChild(first, "faultstring");
            throw new IOException("SOAP fault: " + (text == null ? "" : text.getTextContent()));
        }
        response = read(first);
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static SoapObject read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element child = (Element) n;
            Object value;
            // ksoap2 returns a leaf's text as a SoapPrimitive; this stub returns a plain String.
            if (firstChild(child, null) != null)
                value = read(child);
            else if (child.getTextContent().length() > 0)
                value = child.getTextContent();
            else
                value = new SoapObject(child.getNamespaceURI(), "anyType");
            object.addProperty(child.getLocalName(), value);
        }
        return object;
    }
}
