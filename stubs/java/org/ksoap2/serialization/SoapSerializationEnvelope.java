package org.ksoap2.serialization;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small replacement for ksoap2's SoapSerializationEnvelope (no registry serves ksoap2), written
 * from its caller CallVerifyTask: writes the SOAP 1.1 request envelope and reads the text of the
 * response's result element (Body, then the response element, then its first child).
 */
public class SoapSerializationEnvelope {
	public final int version;
	/** As in ksoap2: the properties are written in the call's namespace (.NET services). */
	public boolean dotNet;
	private SoapObject request;
	private SoapPrimitive response;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	public Object getResponse() {
		return response;
	}

	/** The request as a SOAP 1.1 envelope; used by HttpTransportSE. */
	public String write() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		xml.append('<').append(request.name).append(" xmlns=\"").append(escape(request.namespace)).append("\">");
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			xml.append('<').append(p.getKey()).append(dotNet ? "" : " xmlns=\"\"").append('>')
					.append(escape(String.valueOf(p.getValue()))).append("</").append(p.getKey()).append('>');
		}
		xml.append("</").append(request.name).append("></soap:Body></soap:Envelope>");
		return xml.toString();
	}

	/** Reads a SOAP 1.1 response; a SOAP fault is thrown as an exception with its text. */
	public void parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body = (Element) factory.newDocumentBuilder().parse(in)
				.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		Element answer = firstElement(body);
		// A SOAP fault is thrown here as a plain Exception; ksoap2 instead keeps it and throws it
		// as SoapFault from getResponse.
		if (answer == null || "Fault".equals(answer.getLocalName())) {
			throw new Exception("SOAP fault: " + (answer == null ? "empty body" : answer.getTextContent()));
		}
		Element result = firstElement(answer);
		response = result == null ? null : new SoapPrimitive(result.getTextContent());
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
