// Stand-in for the XML-RPC client library's fault (org.xmlrpc.android): the server answered a fault.
package org.xmlrpc.android;

public class XMLRPCFault extends XMLRPCException {

	/**
	 * Here the fault string and code are kept only in the message; the library's fault also
	 * returns them through getFaultString and getFaultCode.
	 */
	public XMLRPCFault(String faultString, Object faultCode) {
		super("fault " + faultCode + ": " + faultString, null);
	}
}
