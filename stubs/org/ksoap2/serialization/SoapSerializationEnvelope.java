/*
 * A small stand-in for ksoap2's SoapSerializationEnvelope, written for this project (no registry
 * here serves ksoap2). It writes the output SoapObject as a SOAP 1.1 request and reads an answer's
 * body back: an element with child elements becomes a SoapObject, a leaf its text as a String.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** When true no i:type attributes are written. */
	public boolean implicitTypes;

	private SoapObject bodyOut;

	/** class -> {namespace, type name} */
	private final Hashtable<Class<?>, String[]> mappings = new Hashtable<Class<?>, String[]>();

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	/** Values of this class are typed namespace:name on the wire (unless implicitTypes). */
	@SuppressWarnings("rawtypes")
	public void addMapping(String namespace, String name, Class clazz) {
		mappings.put(clazz, new String[] { namespace, name });
	}

	/** The body's first property, null when there is none. */
	public Object getResponse() {
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).getPropertyCount() == 0)
			return null;
		return ((SoapObject) bodyIn).getProperty(0);
	}

	@Override
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
		// <n0:method xmlns:n0="namespace">, its properties unqualified
		String tag = bodyOut.namespace == null ? bodyOut.name : "n0:" + bodyOut.name;
		sb.append('<').append(tag);
		if (bodyOut.namespace != null)
			sb.append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append('"');
		sb.append('>');
		writeChildren(sb, bodyOut);
		sb.append("</").append(tag).append('>');
		sb.append("</v:Body></v:Envelope>");
		return sb.toString();
	}

	private void writeChildren(StringBuilder sb, Object value) {
		if (value instanceof SoapObject) {
			for (PropertyInfo info : ((SoapObject) value).properties)
				writeProperty(sb, info.name, info.value, info.type);
		} else {
			KvmSerializable kvm = (KvmSerializable) value;
			for (int i = 0; i < kvm.getPropertyCount(); i++) {
				PropertyInfo info = new PropertyInfo();
				kvm.getPropertyInfo(i, null, info);
				writeProperty(sb, info.name, kvm.getProperty(i), info.type);
			}
		}
	}

	private void writeProperty(StringBuilder sb, String name, Object value, Object type) {
		sb.append('<').append(name);
		if (value == null) {
			sb.append(" i:nil=\"true\"/>");
			return;
		}
		if (!implicitTypes)
			writeType(sb, type instanceof Class ? (Class<?>) type : value.getClass());
		sb.append('>');
		if (value instanceof SoapObject || value instanceof KvmSerializable)
			writeChildren(sb, value);
		else
			sb.append(escape(value.toString()));
		sb.append("</").append(name).append('>');
	}

	private void writeType(StringBuilder sb, Class<?> type) {
		String[] mapping = mappings.get(type);
		if (mapping != null)
			sb.append(" i:type=\"t:").append(escape(mapping[1])).append("\" xmlns:t=\"")
					.append(escape(mapping[0])).append('"');
		else if (type == Integer.class)
			sb.append(" i:type=\"d:int\"");
		else if (type == Long.class)
			sb.append(" i:type=\"d:long\"");
		else if (type == Boolean.class)
			sb.append(" i:type=\"d:boolean\"");
		else if (type == Double.class)
			sb.append(" i:type=\"d:double\"");
		else if (type == String.class)
			sb.append(" i:type=\"d:string\"");
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public void parse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);

		bodyIn = null;
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace())
					&& "Body".equals(parser.getName()))
				break;
		}
		if (type == XmlPullParser.END_DOCUMENT)
			throw new IOException("no SOAP Body in the answer");
		// An empty body leaves bodyIn null.
		if (parser.nextTag() != XmlPullParser.START_TAG)
			return;
		boolean fault = ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName());
		SoapObject body = (SoapObject) read(parser, true);
		// A fault throws IOException here, unlike ksoap2, which keeps it in bodyIn as a SoapFault
		// and throws it from getResponse().
		if (fault)
			throw new IOException("SOAP fault " + body.getPropertyAsString("faultcode") + ": "
					+ body.getPropertyAsString("faultstring"));
		bodyIn = body;
	}

	/**
	 * Reads the element the parser is on, up to its end tag: a SoapObject when it has child
	 * elements (or when asObject), else its text (null when i:nil="true").
	 */
	private Object read(XmlPullParser parser, boolean asObject)
			throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		String name = parser.getName();
		boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				if (object == null)
					object = new SoapObject(namespace, name);
				String child = parser.getName();
				object.addProperty(child, read(parser, false));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (object == null && asObject)
			object = new SoapObject(namespace, name);
		if (object != null)
			return object;
		// A leaf comes back as a String here, where ksoap2 gives a SoapPrimitive.
		return nil ? null : text.toString();
	}
}
