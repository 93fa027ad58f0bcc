// Stand-in for the XML-RPC client library (org.xmlrpc.android), which no registry serves: a small
// working client that posts a methodCall over java.net.HttpURLConnection and reads the reply.
package org.xmlrpc.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLRPCClient {
	private final URI uri;

	public XMLRPCClient(URI uri) {
		this.uri = uri;
	}

	public Object call(String method, Object[] params) throws XMLRPCException {
		return parsContent(callXMLRPCForStringRet(method, params));
	}

	/** Sends the call and returns the reply's XML text; a fault reply throws XMLRPCFault. */
	public String callXMLRPCForStringRet(String method, Object[] params) throws XMLRPCException {
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>")
				.append(escape(method)).append("</methodName><params>");
		if (params != null) {
			for (Object param : params) {
				body.append("<param>");
				writeValue(body, param);
				body.append("</param>");
			}
		}
		body.append("</params></methodCall>");
		String reply;
		try {
			HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP status " + conn.getResponseCode());
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				reply = bytes.toString(StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			throw new XMLRPCException(e.toString(), e);
		}
		Element fault = child(parse(reply), "fault");
		if (fault != null) {
			Map<?, ?> struct = (Map<?, ?>) readValue(child(fault, "value"));
			throw new XMLRPCFault(String.valueOf(struct.get("faultString")), struct.get("faultCode"));
		}
		return reply;
	}

	/** Returns the value of a methodResponse's single param. */
	public Object parsContent(String reply) throws XMLRPCException {
		Element params = child(parse(reply), "params");
		if (params == null) {
			throw new XMLRPCException("no params in reply", null);
		}
		return readValue(child(child(params, "param"), "value"));
	}

	private static Element parse(String xml) throws XMLRPCException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new XMLRPCException("bad reply: " + e, e);
		}
	}

	private static void writeValue(StringBuilder out, Object value) {
		out.append("<value>");
		if (value instanceof Integer) {
			out.append("<int>").append(value).append("</int>");
		} else if (value instanceof Boolean) {
			out.append("<boolean>").append((Boolean) value ? 1 : 0).append("</boolean>");
		} else if (value instanceof Double) {
			out.append("<double>").append(value).append("</double>");
		} else if (value instanceof Map) {
			out.append("<struct>");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append("<member><name>").append(escape(String.valueOf(e.getKey()))).append("</name>");
				writeValue(out, e.getValue());
				out.append("</member>");
			}
			out.append("</struct>");
		} else if (value != null && value.getClass().isArray()) {
			out.append("<array><data>");
			for (int i = 0; i < Array.getLength(value); i++) {
				writeValue(out, Array.get(value, i));
			}
			out.append("</data></array>");
		} else {
			// Other values, a Date among them, are sent here as the string of their toString, and
			// a byte array becomes an array of strings. The library instead sends these as
			// dateTime.iso8601 and base64.
			out.append("<string>").append(escape(String.valueOf(value))).append("</string>");
		}
		out.append("</value>");
	}

	private static Object readValue(Element value) {
		Element typed = child(value, null);
		if (typed == null) {
			return value.getTextContent();
		}
		String type = typed.getTagName();
		String text = typed.getTextContent().trim();
		switch (type) {
		case "int":
		case "i4":
			return Integer.valueOf(text);
		case "boolean":
			return "1".equals(text);
		case "double":
			return Double.valueOf(text);
		case "array":
			List<Object> items = new ArrayList<Object>();
			for (Node n = child(typed, "data").getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					items.add(readValue((Element) n));
				}
			}
			return items.toArray();
		case "struct":
			Map<String, Object> struct = new HashMap<String, Object>();
			for (Node n = typed.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					struct.put(child((Element) n, "name").getTextContent(), readValue(child((Element) n, "value")));
				}
			}
			return struct;
		// Type tags not handled above, such as dateTime.iso8601 and base64, come back here as raw
		// text. The library decodes them into a Date and a byte array.
		default:
			return typed.getTextContent();
		}
	}

	/** The first child element with that tag, or the first of any tag when tag is null. */
	private static Element child(Element parent, String tag) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
