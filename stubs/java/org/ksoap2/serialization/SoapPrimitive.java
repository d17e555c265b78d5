package org.ksoap2.serialization;

/**
 * Small replacement for ksoap2's SoapPrimitive (no registry serves ksoap2), written from its
 * caller CallVerifyTask: the text of a SOAP result, given back by toString.
 */
public class SoapPrimitive {
	private final String text;

	SoapPrimitive(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
