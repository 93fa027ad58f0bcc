// Stand-in for the XML-RPC client library's exception (org.xmlrpc.android), which no registry serves.
package org.xmlrpc.android;

public class XMLRPCException extends Exception {

	public XMLRPCException(String message, Throwable cause) {
		super(message, cause);
	}
}
