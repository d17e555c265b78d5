package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Small replacement for ksoap2's HttpTransportSE (no registry serves ksoap2), written from its
 * caller CallVerifyTask: posts the envelope's SOAP 1.1 request with the SOAPAction header and
 * lets the envelope read the response.
 */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream out = connection.getOutputStream();
			out.write(envelope.write().getBytes("utf-8"));
			out.close();
			boolean ok = connection.getResponseCode() < 400;
			InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
			if (in == null || !ok && !String.valueOf(connection.getContentType()).contains("xml")) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			envelope.parse(in);
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
