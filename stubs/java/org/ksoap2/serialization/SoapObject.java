package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small replacement for ksoap2's SoapObject (no registry serves ksoap2), written from its caller
 * CallVerifyTask: a SOAP call's name, namespace and properties, in the order added.
 */
public class SoapObject {
	final String namespace;
	final String name;
	final Map<String, Object> properties = new LinkedHashMap<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * A repeated name replaces the earlier value here, unlike ksoap2, which keeps both.
	 */
	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
