package org.ksoap2;

/**
 * Small replacement for the ksoap2 library (no registry serves it), written from its one caller,
 * CallVerifyTask: only the SOAP version constant it uses.
 */
public class SoapEnvelope {
	public static final int VER11 = 110;
}
