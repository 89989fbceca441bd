/*
 * Turns an exception's kind, error code, localized messages, typed arguments, stack trace and
 * cause chain into an indented XML string, and rebuilds a DeserializedException or
 * DeserializedRuntineException from such a string. An instance is built from an ExceptionWorker
 * plus a message map, an argument array and an optional stack trace. Its serialize method creates
 * a DOM document in m_doc, which every node-building method writes into, then writes it out
 * through a TrAX Transformer. The static reading side parses the string, walks the first Exception
 * element's children by case-insensitive tag name, and recurses into Cause elements. The tag,
 * attribute and type constants are shared by both directions, and dates travel as xs:dateTime-like
 * text with a numeric offset.
 */
package com.torvevia.foundation.exception;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instance state is used only by the writing side; every reading method is static and takes its
 * input as parameters.
 */
public class ExceptionSerializer {

	private static final ILogger LOG = LoggerManager
			.getLogger("com.torvevia.foundation.exception.ExceptionSerializer");

	/**
	 * The tag, attribute and type names below are written by the instance methods and matched by
	 * the static readers, so renaming one changes both sides; they are not final, so a
	 * reassignment at runtime affects every later call, and strings written before it would no
	 * longer match.
	 */
	public static String TAG_KIND = "Kind"; //$NON-NLS-1$

	public static String TAG_CODE = "Code"; //$NON-NLS-1$

	public static String TAG_MESSAGES = "Messages"; //$NON-NLS-1$

	public static String TAG_ARGUMENTS = "Arguments"; //$NON-NLS-1$

	public static String TAG_ARGUMENT = "Argument"; //$NON-NLS-1$

	public static String TAG_CAUSE = "Cause"; //$NON-NLS-1$

	public static String TAG_EXCEPTION = "Exception"; //$NON-NLS-1$

	/**
	 * Text of the Kind element; the reader treats any kind other than CHECKED, compared without
	 * regard to case, as unchecked.
	 */
	public static String UNCHECKED_EXCPETION = "UNCHECKED"; //$NON-NLS-1$

	public static String CHECKED_EXCPETION = "CHECKED"; //$NON-NLS-1$

	public static String TAG_MSG = "Message"; //$NON-NLS-1$

	public static String ARG_TAG_STACK_TRACE = "StackTrace"; //$NON-NLS-1$

	public static String ARG_TAG_NAME = "name"; //$NON-NLS-1$

	public static String ARG_TAG_LANG = "Language"; //$NON-NLS-1$

	public static String ARG_TAG_COUNTRY = "Country"; //$NON-NLS-1$

	public static String ARG_TAG_INDEX = "index"; //$NON-NLS-1$

	public static String ARG_TAG_VARIANT = "Variant"; //$NON-NLS-1$

	public static String ARG_TAG_TYPE = "type"; //$NON-NLS-1$

	/**
	 * Values of the Argument type attribute; each maps to one Java class in getArgumentNode and
	 * back in deserializeArguments, with xs:decimal carrying a Double.
	 */
	public static String TYPE_STRING = "xs:string"; //$NON-NLS-1$

	public static String TYPE_DATETIME = "xs:dateTime"; //$NON-NLS-1$

	public static String TYPE_INTEGER = "xs:integer"; //$NON-NLS-1$

	public static String TYPE_SHORT = "xs:short"; //$NON-NLS-1$

	public static String TYPE_LONG = "xs:long"; //$NON-NLS-1$

	public static String TYPE_DECIMAL = "xs:decimal"; //$NON-NLS-1$

	/**
	 * Target document of the current serialize call; createErrorDoc assigns it before any
	 * node-building method runs, and those methods create every node through it so the nodes can
	 * be appended to one another.
	 */
	private Document m_doc;

	private ExceptionWorker m_exceptionWorker;

	/**
	 * Keys must be Locale objects and values String messages, as getMessagesNode casts them; the
	 * empty map set here is replaced by the constructor argument.
	 */
	private HashMap m_errorMessages = new HashMap();

	/**
	 * Message arguments in order; the writer reads its length, so it must be non-null when
	 * serialize runs.
	 */
	private Object[] m_args;

	/**
	 * Optional stack trace text that takes precedence over the one printed from the worker's
	 * cause; getRootNode clears it after first use.
	 */
	private String m_stackTrace;

	public ExceptionSerializer(ExceptionWorker ew, HashMap errorMessages,
			Object[] args, String stackTrace) {
		m_exceptionWorker = ew;
		m_errorMessages = errorMessages;
		m_args = args;
		m_stackTrace = stackTrace;
	}

	/**
	 * Every failure, whether while building or while transforming, is logged and turns into the
	 * empty string, so callers never see an exception from here and must treat an empty result as
	 * failure; an empty result reaching getCauseNode fails to parse there and leaves that Cause
	 * element empty.
	 */
	protected String serialize() {

		try {
			Document doc = createErrorDoc();

			// serialize the Dom Document using the transformer

			StringWriter sw = new StringWriter();
			// Transform through the TrAX to obtain the serialized output
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			// Indentation adds whitespace text nodes between elements, which the readers skip
			// inside Messages, Arguments and Cause.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(
					OutputKeys.OMIT_XML_DECLARATION, "no"); //$NON-NLS-1$

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(sw);
			transformer.transform(source, result);

			return sw.toString();
		} catch(TransformerException e) {
			LOG.error("Failed to serialize exception", e); //$NON-NLS-1$

		} catch(SerializationException se) {
			LOG.error("Failed to serialize exception", se); //$NON-NLS-1$
		} catch(Exception e) {
			LOG.error("Failed to serialize exception", e); //$NON-NLS-1$
		}
		return "";//$NON-NLS-1$
	}

	/**
	 * Appends children in a fixed order: Kind always, Code only when non-null, Messages and
	 * Arguments only when they have children, StackTrace always, Cause only when the worker has
	 * one. The reader does not depend on this order, but it does depend on each leaf holding a
	 * single text node.
	 */
	private Node getRootNode() throws SerializationException {
		Node root = m_doc.createElement(TAG_EXCEPTION);

		// add error kind
		Element errorKind = m_doc.createElement(TAG_KIND);
		String kind;
		if(m_exceptionWorker.isCheckedException()) {
			kind = CHECKED_EXCPETION;
		}
		else {
			kind = UNCHECKED_EXCPETION;
		}
		Node kindNode = m_doc.createTextNode(kind);
		root.appendChild(errorKind);
		errorKind.appendChild(kindNode);

		//add error code
		Element errorCode = m_doc.createElement(TAG_CODE);
		String code = m_exceptionWorker.getErrorCode();
		// Leaving Code out, rather than writing it empty, matters: the reader throws
		// MissingNodeValueException for a Code element without children, while a missing one just
		// leaves the code null.
		if(code != null) {
			Node codeNode = m_doc.createTextNode(code);
			root.appendChild(errorCode);
			errorCode.appendChild(codeNode);
		}

		//add error messages
		Element errorMessages = getMessagesNode();
		// An empty map or argument array leaves the element out, and the reader then keeps its
		// empty defaults.
		if(errorMessages.getChildNodes().getLength() > 0)
			root.appendChild(errorMessages);

		//add arguments
		Element arguments = getArgumentNode();
		if(arguments.getChildNodes().getLength() > 0)
			root.appendChild(arguments);

		//add stack trace
		Element stack;
		if(m_stackTrace != null) {
			stack = getStackTractNode(m_stackTrace);
			// Because the field is cleared, a second serialize call on the same instance falls
			// back to printing the worker's cause instead of reusing the given text.
			m_stackTrace = null;//dereference it
		}
		else {
			String stackStr = getStackTrace(m_exceptionWorker.getCause());
			stack = getStackTractNode(stackStr);
		}
		root.appendChild(stack);

		//add cause
		Throwable cause = m_exceptionWorker.getCause();
		if(cause != null) {
			Node causeNode = getCauseNode(cause);
			root.appendChild(causeNode);
		}

		return root;
	}

	/**
	 * An IException contributes its own serialized form, parsed again and imported; any other
	 * throwable is rebuilt by hand as an Exception element holding one message, its stack trace
	 * and, recursively, its own cause. If the IException's output cannot be parsed, the Cause
	 * element is returned empty, which the reader turns into a null cause.
	 */
	private Node getCauseNode(Throwable cause) {
		Node causeElement = m_doc.createElement(TAG_CAUSE);

		Node causeNode = null;
		String causeStr = ""; //$NON-NLS-1$
		if(cause != null) {

			if(cause instanceof IException) {
				causeStr = ((IException) cause).serialize();
				Document causeDoc = null;
				try {
					causeDoc = serializeStringToDocument(causeStr);
					// importNode with a deep copy is needed because nodes of the parsed causeDoc
					// belong to another Document and cannot be appended to m_doc directly.
					causeNode = m_doc.importNode(causeDoc
							.getDocumentElement(), true);
				} catch(SerializationException e) {
					LOG.error("Failed to parse exception cause " + e.getDetailMessage()); //$NON-NLS-1$
				}

			} // if it is a internal non-IException make a new Node of it
			else {

				// This hand-built element has no Kind or Code, so on reading it becomes an
				// unchecked exception with a null code.
				causeNode = m_doc.createElement(TAG_EXCEPTION);

				Node msgsNode = m_doc.createElement(TAG_MESSAGES);
				Element msgNode = m_doc.createElement(TAG_MSG);
				Attr langAttr = m_doc.createAttribute(ARG_TAG_LANG);
				msgNode.setAttributeNode(langAttr);
				// The message is tagged with the default locale's language only; no Country or
				// Variant attribute is written.
				Locale loc = Locale.getDefault();
				langAttr.setValue(loc.getLanguage());

				Node msg;
				String msgStr = cause.getLocalizedMessage();
				if(msgStr != null) {
					msg = m_doc
							.createTextNode(cause.getLocalizedMessage());
				}
				else {
					// A throwable without a message gets the literal text null, so its Message
					// element always has a text node when read back.
					msg = m_doc.createTextNode("null"); //$NON-NLS-1$
				}

				String stackStr = getStackTrace(cause);
				Element stackTraceNode = getStackTractNode(stackStr);
				msgNode.appendChild(msg);
				msgsNode.appendChild(msgNode);
				causeNode.appendChild(msgsNode);
				causeNode.appendChild(stackTraceNode);

				//cause itself has a cause
				Throwable nestedCause = cause.getCause();
				if(nestedCause != null && nestedCause != cause) {//avoid infinite loop
					Node nestedCauseNode = getCauseNode(nestedCause);
					causeNode.appendChild(nestedCauseNode);
				}

			}
			if(causeNode != null) {
				causeElement.appendChild(causeNode);
			}
		}
		return causeElement;
	}

	/**
	 * Example: a trace printed with Windows line ends, where a line ends in carriage return plus
	 * newline, comes out with that line ending in a space plus newline, so line structure is kept
	 * by the newline alone.
	 */
	private Element getStackTractNode(String stackStr) {
		Element stackTraceNode = m_doc
				.createElement(ARG_TAG_STACK_TRACE);

		// carriage returns are replaced by spaces
		stackStr = stackStr.replaceAll("\r", " "); //$NON-NLS-1$ //$NON-NLS-2$
		Node stack = m_doc.createTextNode(stackStr);
		stackTraceNode.appendChild(stack);
		return stackTraceNode;
	}

	/**
	 * Writes one Message element per map entry in HashMap iteration order, which is not fixed; the
	 * reader rebuilds a map keyed by Locale, so the order does not matter there. Example: key
	 * de_CH with text Fehler gives a Message with Language de, Country CH and text Fehler; a key
	 * with only a language has no Country or Variant.
	 */
	private Element getMessagesNode() {
		Element errorMessages = m_doc.createElement(TAG_MESSAGES);
		Object[] langs = m_errorMessages.keySet().toArray();
		for(int i = 0; i < langs.length; i++) {
			Element msgNode = m_doc.createElement(TAG_MSG);

			Locale loc = (Locale) langs[i];

			// set the language attribute
			Attr langAttr = m_doc.createAttribute(ARG_TAG_LANG);
			msgNode.setAttributeNode(langAttr);

			langAttr.setValue(loc.getLanguage());

			// set the country attribute
			String country = loc.getCountry();
			if(!(country.equals(""))) { //$NON-NLS-1$
				Attr countryAttr = m_doc
						.createAttribute(ARG_TAG_COUNTRY);
				msgNode.setAttributeNode(countryAttr);

				countryAttr.setValue(country);
			}

			// set the variant attribute
			String variant = loc.getVariant();
			if(!(variant.equals(""))) { //$NON-NLS-1$
				Attr variantAttr = m_doc.createAttribute(ARG_TAG_VARIANT);
				msgNode.setAttributeNode(variantAttr);

				variantAttr.setValue(variant);
			}

			// set the message itself
			String msgStr = (String) m_errorMessages.get(loc);
			// A null message still produces the element, without text; the reader maps such an
			// element to the empty string.
			if(msgStr != null) {
				Node msg = m_doc.createTextNode(msgStr);
				msgNode.appendChild(msg);
			}
			errorMessages.appendChild(msgNode);
		}

		return errorMessages;
	}

	/**
	 * Each Argument gets its array position as index and an xs type telling the reader how to
	 * parse its text; the reader ignores index and restores the order from document order.
	 */
	private Element getArgumentNode() throws SerializationException {

		Element argumentsNode = m_doc.createElement(TAG_ARGUMENTS);
		Object[] args = m_args;
		for(int i = 0; i < args.length; i++) {

			Element argumentNode = m_doc.createElement(TAG_ARGUMENT);

			Object arg = args[i];

			//add index
			Attr indexAttr = m_doc.createAttribute(ARG_TAG_INDEX);
			argumentNode.setAttributeNode(indexAttr);
			indexAttr.setValue(String.valueOf(i));

			//add data type
			Attr typeAttr = m_doc.createAttribute(ARG_TAG_TYPE);
			argumentNode.setAttributeNode(typeAttr);

			Object value = args[i];
			//we serialize the value to a type known by the
			//deserialzer
			String valueStr = ""; //$NON-NLS-1$
			// The instanceof checks test unrelated classes, so their order does not matter; a
			// subclass of Date such as java.sql.Timestamp also takes the dateTime branch and loses
			// its milliseconds.
			if(value instanceof String) {
				valueStr = (String) value;
				typeAttr.setValue(TYPE_STRING);
			}
			else if(value instanceof Date) {
				valueStr = dateToString((Date) value);
				typeAttr.setValue(TYPE_DATETIME);
			}
			else if(value instanceof Integer) {
				valueStr = String.valueOf(value);
				typeAttr.setValue(TYPE_INTEGER);
			}
			else if(value instanceof Long) {
				valueStr = String.valueOf(value);
				typeAttr.setValue(TYPE_LONG);
			}
			else if(value instanceof Short) {
				valueStr = String.valueOf(value);
				typeAttr.setValue(TYPE_SHORT);
			}
			else if(value instanceof Double) {
				// A Double is labeled xs:decimal but written through String.valueOf, so large or
				// tiny values take exponent form such as 1.0E10, which Double.valueOf accepts on
				// reading.
				valueStr = String.valueOf(value);
				typeAttr.setValue(TYPE_DECIMAL);
			}
			else {

				// Anything else, including null, Float or Character, is logged and written as its
				// String.valueOf text typed xs:string, so it comes back as a String: a Float 1.5
				// returns as the text 1.5, and null as the four-letter text null.
				LOG
						.error("The type "

								+ (value == null ? null : value.getClass().getName())

								+ " for exception message arguments is not supported.");
				//unsupported types fall back to their string representation
				valueStr = String.valueOf(value);
				typeAttr.setValue(TYPE_STRING);
			}

			Node msg = m_doc.createTextNode(valueStr);
			argumentNode.appendChild(msg);
			argumentsNode.appendChild(argumentNode);
		}
		return argumentsNode;
	}

	private Document createErrorDoc() throws SerializationException {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			builderFactory.setIgnoringElementContentWhitespace(true);
			builderFactory.setIgnoringComments(true);
			builderFactory.setValidating(false);
			builderFactory.setNamespaceAware(false);
			DocumentBuilder builder = null;

			builder = builderFactory.newDocumentBuilder();

			m_doc = builder.newDocument();

			// getRootNode and all its helpers need m_doc, so the assignment above has to come
			// first.
			Node root = getRootNode();
			m_doc.appendChild(root);

			return m_doc;
		} catch(ParserConfigurationException e) {
			LOG.error("Failed to serialize exception", e);
			// Only configuration errors are wrapped here; SerializationExceptions from the node
			// builders pass through unchanged to serialize.
			throw new SerializationException.ParseDocumentException(e);
		}
	}

	/**
	 * Rebuilds the first Exception element in document order, normally the root. A string with no
	 * Exception element gives a WrongFormatException as the returned value, not a thrown one, so
	 * callers must check the result type; only parse failures are thrown.
	 */
	public static Throwable deserialize(String exceptionStr)
			throws SerializationException {
		Document doc = null;
		try {
			doc = serializeStringToDocument(exceptionStr);
		} catch(SerializationException e) {
			LOG
					.error("Error occured while parsing the serialized exception. " //$NON-NLS-1$
							+ e.getDetailMessage());
			throw new SerializationException.ParseDocumentException(e);
		}

		//find the enclosing Exception element
		NodeList nl = doc.getElementsByTagName(TAG_EXCEPTION);
		if(nl.getLength() == 0) {
			LOG
					.error("The string to be deserialized has not the right format. Must start with an Exception xml element.");
			return new SerializationException.WrongFormatException();
		}
		Element exceptionNode = (Element) nl.item(0);
		return deserializeExeption(exceptionNode);
	}

	/**
	 * The locals start at defaults so that missing elements are allowed: unchecked kind, null
	 * code, no messages, arguments, cause or stack trace. Child elements are matched
	 * case-insensitively, unknown ones are ignored, and a repeated element overwrites the earlier
	 * value. A SerializationException from any child is returned as the result in place of the
	 * rebuilt exception; other runtime exceptions, such as NumberFormatException from a bad
	 * number, propagate.
	 */
	private static Throwable deserializeExeption(Element exceptionNode) {
		NodeList children = exceptionNode.getChildNodes();
		String kind = UNCHECKED_EXCPETION;
		String errorCode = null;
		HashMap messages = new HashMap();
		Object[] args = new Object[0];
		Throwable cause = null;
		String stackTrace = null;

		try {
			for(int i = 0; i < children.getLength(); i++) {
				Node el = children.item(i);
				if(el instanceof Element) {
					if(el.getNodeName().equalsIgnoreCase(
							TAG_KIND)) {
						kind = deserializeErrorKind((Element) el);
					}
					else if(el.getNodeName()
							.equalsIgnoreCase(TAG_CODE)) {
						errorCode = deserializeErrorCode((Element) el);
					}
					else if(el.getNodeName()
							.equalsIgnoreCase(TAG_MESSAGES)) {
						messages = deserializeMessages((Element) el);
					}
					else if(el.getNodeName()
							.equalsIgnoreCase(TAG_ARGUMENTS)) {
						args = deserializeArguments((Element) el);
					}
					else if(el.getNodeName()
							.equalsIgnoreCase(TAG_CAUSE)) {
						cause = deserializeCause((Element) el);
					}
					else if(el.getNodeName()
							.equalsIgnoreCase(ARG_TAG_STACK_TRACE)) {
						stackTrace = deserializeStackTrace((Element) el);
					}
				}
			}

		} catch(SerializationException e) {
			return e;
		}

		// Example: Kind CHECKED or checked yields a DeserializedException; any other Kind,
		// UNCHECKED included, yields a DeserializedRuntineException and logs the warning below.
		if(kind.equalsIgnoreCase(CHECKED_EXCPETION)) {
			DeserializedException exception;
			// The two constructors differ only in whether a cause is passed; the stack trace text
			// is set afterwards and only when a StackTrace element was present.
			if(cause != null) {
				exception = new DeserializedException(args, cause,
						errorCode, messages);
			}
			else {
				exception = new DeserializedException(args, errorCode,
						messages);
			}
			if(stackTrace != null) {
				exception.setStackTrace(stackTrace);
			}
			return exception;
		}
		else {

			if(!kind.equalsIgnoreCase(CHECKED_EXCPETION)) {
				LOG.warn("Wrong exception type " + kind //$NON-NLS-1$
						+ ". An unchecked exception was created."); //$NON-NLS-1$
			}
			DeserializedRuntineException exception;

			if(cause != null) {
				exception = new DeserializedRuntineException(args,
						cause, errorCode, messages);
			}
			else {
				exception = new DeserializedRuntineException(args,
						errorCode, messages);
			}
			if(stackTrace != null) {
				exception.setStackTrace(stackTrace);
			}
			return exception;
		}
	}

	/**
	 * Requires exactly one child, and it must be a text node; an empty Kind element, extra
	 * children or a nested element each raise a SerializationException.
	 */
	private static String deserializeErrorKind(Element codeNode)
			throws SerializationException {

		NodeList nl = codeNode.getChildNodes();
		if(nl.getLength() == 0) {
			LOG
					.error("Failed to deserialzie the error kind. The node Kind has to contain a value.");
			throw new SerializationException.MissingNodeValueException(
					TAG_KIND);
		}
		if(nl.getLength() > 1) {
			LOG
					.error("Failed to deserialzie the error kind. The node Kind contains more than one value.");
			throw new SerializationException.TooManyNodesException(TAG_KIND);
		}

		Node node = nl.item(0);
		if(node.getNodeType() == Node.TEXT_NODE) {
			return node.getNodeValue();
		}

		LOG
				.error("Failed to deserialzie the error kind. The node Kind has to contain a value.");
		throw new SerializationException.MissingNodeValueException(TAG_KIND);
	}

	/**
	 * The same single-text-node rule as for Kind; a Code element with no children is an error,
	 * unlike a missing Code element.
	 */
	private static String deserializeErrorCode(Element codeNode)
			throws SerializationException {

		NodeList nl = codeNode.getChildNodes();
		if(nl.getLength() == 0) {
			LOG
					.error("The string to be deserialized has not the right format. Must contain a Code xml element.");
			throw new SerializationException.MissingNodeValueException(
					TAG_CODE);
		}

		if(nl.getLength() > 1) {
			LOG
					.error("Failed to deserialzie the error code. The node Code contains more than one value.");
			throw new SerializationException.TooManyNodesException(TAG_CODE);
		}

		Node node = nl.item(0);
		if(node.getNodeType() == Node.TEXT_NODE) {
			return node.getNodeValue();
		}
		LOG
				.error("Failed to deserialzie the error code. The node Code has to contain a value.");
		throw new SerializationException.MissingNodeValueException(TAG_CODE);
	}

	/**
	 * Skips the whitespace text between Message elements and maps each element's Locale to its
	 * text. A Messages element with no children at all is an error, while one holding only
	 * whitespace gives an empty map; two Messages with the same Locale keep the later text.
	 */
	private static HashMap deserializeMessages(Element messagesNode)
			throws SerializationException {

		HashMap errorMessages;
		NodeList nl = messagesNode.getChildNodes();
		if(nl.getLength() == 0) {
			LOG
					.error("The string to be deserialized has not the right format. Must contain a Message xml element.");
			throw new SerializationException.MissingNodeValueException(
					TAG_MSG);
		}

		errorMessages = new HashMap();
		for(int i = 0; i < nl.getLength(); i++) {
			Node msg = nl.item(i);

			//skip text nodes such as formatting whitespace
			if(msg.getNodeType() == Node.TEXT_NODE) {
				continue;
			}

			NamedNodeMap attrs = msg.getAttributes();
			Locale loc = deserializeLangAttrs(attrs);
			NodeList msgTextList = msg.getChildNodes();
			// an empty message is written as an element without text
			String msgText = ""; //$NON-NLS-1$
			if(msgTextList.getLength() > 1) {
				LOG
						.error("Failed to deserialzie the error message. The node Message contains more than one value.");
				throw new SerializationException.TooManyNodesException(
						TAG_MSG);
			}

			if(msgTextList.getLength() == 1) {
				Node node = msgTextList.item(0);
				if(node.getNodeType() != Node.TEXT_NODE) {
					LOG
							.error("Failed to deserialzie the error message. The node Message has to contain a value.");
					throw new SerializationException.MissingNodeValueException(
							TAG_MSG);

				}
				msgText = node.getNodeValue();
			}
			errorMessages.put(loc, msgText);

		}

		return errorMessages;
	}

	/**
	 * Language is required; Country and Variant default to the empty string, matching the writer,
	 * which leaves empty ones out. Attribute names are matched exactly, unlike the
	 * case-insensitive element names. Example: Language fr and Country CA give the Locale fr_CA.
	 */
	private static Locale deserializeLangAttrs(NamedNodeMap attrs)
			throws SerializationException.MissingLocale {
		Attr lang = (Attr) attrs.getNamedItem(ARG_TAG_LANG);
		if(lang == null) {
			throw new SerializationException.MissingLocale();
		}
		String langStr = lang.getValue();

		String countryStr = ""; //$NON-NLS-1$
		Attr country = (Attr) attrs.getNamedItem(ARG_TAG_COUNTRY);
		if(country != null) {
			countryStr = country.getValue();
		}
		String variantStr = ""; //$NON-NLS-1$
		Attr variant = (Attr) attrs.getNamedItem(ARG_TAG_VARIANT);
		if(variant != null) {
			variantStr = variant.getValue();
		}
		return new Locale(langStr, countryStr, variantStr);
	}

	/**
	 * Builds the array in document order, skipping whitespace text between Argument elements. Each
	 * element needs a type attribute; an element without text gives the empty string, which only
	 * xs:string accepts, as the number and dateTime parsers throw on it.
	 */
	private static Object[] deserializeArguments(Element argsNode)
			throws SerializationException {
		List args = new ArrayList();
		NodeList nl = argsNode.getChildNodes();
		if(nl.getLength() == 0) {
			return new Object[0];
		}

		for(int i = 0; i < nl.getLength(); i++) {
			Node arg = nl.item(i);

			if(arg.getNodeType() == Node.TEXT_NODE) {
				continue;
			}

			NodeList argValueList = arg.getChildNodes();
			// an empty value, such as the empty string, is written as an element without text
			String argValueAsStr = ""; //$NON-NLS-1$
			if(argValueList.getLength() > 1) {
				LOG
						.error("Failed to deserialzie the error arguments. The node Arguments contains more than one value.");
				throw new SerializationException.TooManyNodesException(
						TAG_ARGUMENTS);
			}

			if(argValueList.getLength() == 1) {
				Node node = argValueList.item(0);
				if(node.getNodeType() != Node.TEXT_NODE) {
					LOG
							.error("Failed to deserialzie the error arguments. The node Argument has to contain a value.");
					throw new SerializationException.MissingNodeValueException(
							TAG_ARGUMENT);
				}
				argValueAsStr = node.getNodeValue();
			}
			NamedNodeMap attrs = arg.getAttributes();
			Attr typeNode = (Attr) attrs.getNamedItem(ARG_TAG_TYPE);
			if(typeNode == null) {
				throw new SerializationException.MissingNodeAttribute(
						ARG_TAG_TYPE, TAG_ARGUMENT);
			}

			String type = typeNode.getValue();

			// now make an object of the type

			if(type.equalsIgnoreCase(TYPE_STRING)) {
				args.add(argValueAsStr);
			}
			else if(type.equalsIgnoreCase(TYPE_DATETIME)) {
				args.add(getDateFromString(argValueAsStr));
			}
			else if(type.equalsIgnoreCase(TYPE_INTEGER)) {
				args.add(Integer.valueOf(argValueAsStr));
			}
			else if(type.equalsIgnoreCase(TYPE_LONG)) {
				args.add(Long.valueOf(argValueAsStr));
			}
			else if(type.equalsIgnoreCase(TYPE_SHORT)) {
				args.add(Short.valueOf(argValueAsStr));
			}
			else if(type.equalsIgnoreCase(TYPE_DECIMAL)) {
				args.add(Double.valueOf(argValueAsStr));

			}
			else {
				throw new SerializationException.ArgumentTypeNotSupported(
						type);
			}
		}

		return args.toArray();
	}

	private static Throwable deserializeCause(Element causeNode) {

		// Returns the first non-text child rebuilt through deserializeExeption, or null when the
		// Cause element is empty or holds only whitespace; any further children are ignored.
		NodeList nl = causeNode.getChildNodes();
		if(nl.getLength() == 0) {
			return null;
		}
		for(int i = 0; i < nl.getLength(); i++) {
			Node cause = nl.item(i);
			if(cause.getNodeType() == Node.TEXT_NODE) {
				continue;
			}
			return deserializeExeption((Element) cause);
		}

		return null;
	}

	private static String deserializeStackTrace(Element stackNode)
			throws SerializationException {
		// An empty StackTrace gives the empty string rather than null, so setStackTrace is still
		// called with it; a single child that is not a text node also gives the empty string.
		String stackStrace = ""; //$NON-NLS-1$
		NodeList nl = stackNode.getChildNodes();
		if(nl.getLength() == 0) {
			return stackStrace;
		}

		if(nl.getLength() > 1) {
			LOG
					.error("Failed to deserialzie the stack trace. The node StackTrace contains more than one value.");
			throw new SerializationException.TooManyNodesException(
					ARG_TAG_STACK_TRACE);
		}

		Node node = nl.item(0);
		if(node.getNodeType() == Node.TEXT_NODE) {
			stackStrace = node.getNodeValue();
		}

		return stackStrace;
	}

	/* Format of Date like
	 * 1999-05-31T13:20:00-05:00
	 * 1999-05-31T18:20:00Z
	 */
	public static Date getDateFromString(String dateStr) {

		// Reads fixed character positions, so the input needs a four-digit year, two-digit fields
		// and separators exactly where the writer puts them; the separator characters themselves
		// are not checked. Example: 1999-05-31T13:20:00-05:00 gives year 1999, month 4 after the
		// shift, day 31, time 13:20:00 and the suffix -05:00.
		dateStr.replaceAll(" ", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// at the index 4 is "-"
		String yearStr = dateStr.substring(0, 4);
		int year = Integer.valueOf(yearStr).intValue();
		//		"-"
		String monthStr = dateStr.substring(5, 7);
		// the month is one-based, Calendar's zero-based
		int month = Integer.valueOf(monthStr).intValue() - 1;
		//		"-"
		String dayStr = dateStr.substring(8, 10);
		int day = Integer.valueOf(dayStr).intValue();
		//		"T"
		String hourStr = dateStr.substring(11, 13);
		int hour = Integer.valueOf(hourStr).intValue();
		//		":"
		String minuteStr = dateStr.substring(14, 16);
		int minute = Integer.valueOf(minuteStr).intValue();
		//		":"
		String secondStr = dateStr.substring(17, 19);
		int second = Integer.valueOf(secondStr).intValue();
		// Everything after the seconds is the zone suffix: either Z, or a sign, two hour digits, a
		// colon and two minute digits.
		String timeZoneStr = dateStr.substring(19, dateStr.length());
		// e.g. timeZoneStr is "+09:30"
		TimeZone timeZone = null;
		// the time zone information was Z
		if(timeZoneStr.equalsIgnoreCase("Z")) { //$NON-NLS-1$
			//we set it UTC +00:00 (as the fix offset for the Z)

			// get the TimeZone which has the offset 0 ms to GMT
			String[] ids = TimeZone.getAvailableIDs(0);
			if(ids.length > 0) {
				timeZone = TimeZone.getTimeZone(ids[0]);
			}
			else {
				// get the TimeZone which has the offset 0 ms to GMT
				ids = TimeZone.getAvailableIDs(0);
				timeZone = TimeZone.getTimeZone(ids[0]);
			}

		}
		else {
			// Example: -05:00 gives sign -, tzHour 5 and tzMin 0 from positions 4 to 6, so ms is 5
			// times 3600000 = 18000000, negated to -18000000; +09:30 gives 32400000 + 1800000 =
			// 34200000.
			String sign = timeZoneStr.substring(0, 1);
			String tzHourStr = timeZoneStr.substring(1, 3);
			int tzHour = Integer.valueOf(tzHourStr).intValue();
			String tzMinStr = timeZoneStr.substring(4, 6);
			int tzMin = Integer.valueOf(tzMinStr).intValue();
			//int offset to GMT in milliseconds
			int ms = (tzHour * 3600000) + (tzMin * 60000);
			if(sign.equals("-")) { //$NON-NLS-1$
				ms = ms * -1;
			}

			// a zone of exactly this offset: a named zone of the same raw offset may add daylight
			// saving
			timeZone = new SimpleTimeZone(ms, timeZoneStr);
		}

		//now create the date
		Calendar cal = Calendar.getInstance();
		// the writer keeps no milliseconds: none are read back
		cal.clear();
		// The month is already zero-based and the second is whole; the zone is set before getTime,
		// which turns these fields into an instant.
		cal.set(year, month, day, hour, minute, second);
		cal.setTimeZone(timeZone);
		return cal.getTime();
	}

	/**
	 * Returns a string representation of the stack trace associated with the
	 * specified throwable.
	 */
	protected static String getStackTrace(Throwable aThrowable) {
		// Captures what printStackTrace prints, including the chained Caused by sections, as one
		// string using the platform line separator.
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		aThrowable.printStackTrace(printWriter);
		return result.toString();
	}

	/** parses the document from the serialized string.
	 * 
	 * @param serializedDoc
	 * @return doc
	 * @throws SerializationException
	 */
	private static Document serializeStringToDocument(String serializedDoc)
			throws SerializationException {
		Document doc = null;

		ByteArrayInputStream inStream;
		try {
			// UTF-8 bytes let the parser detect the encoding from the declaration serialize
			// writes; the platform charset is used only if UTF-8 were reported unsupported.
			inStream = new ByteArrayInputStream(serializedDoc
					.getBytes("UTF-8")); //$NON-NLS-1$
		} catch(UnsupportedEncodingException e1) {
			inStream = new ByteArrayInputStream(serializedDoc
					.getBytes());
		}
		// All three parser failures are logged and rethrown as ExceptionWrapper, so callers deal
		// with one SerializationException type.
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			// reject DOCTYPE declarations so no external entities are resolved
			builderFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			InputSource inSource = new InputSource(inStream);
			doc = builder.parse(inSource);
		} catch(ParserConfigurationException pce) {
			LOG
					.error("Failed to serialzie exception, due to ParserConfigurationException. " //$NON-NLS-1$
							+ pce.getMessage());
			throw new SerializationException.ExceptionWrapper(pce);
		} catch(SAXException se) {
			LOG.error("Failed to serialzie exception, due to SAXException. " //$NON-NLS-1$
					+ se.getMessage());
			throw new SerializationException.ExceptionWrapper(se);
		} catch(IOException ioe) {
			LOG.error("Failed to serialzie exception, due to IOException. " //$NON-NLS-1$
					+ ioe.getMessage());
			throw new SerializationException.ExceptionWrapper(ioe);
		}

		return doc;
	}

	/**
	 * creates a string like 1999-05-31T13:20:00-05:00.
	 * The format is as follows <code>yyyy'-'mm'-'dd'T'hh:mm:ss'+-'hh:mm</code>.
	 * Milliseconds are ignored.
	 */
	private String dateToString(Date date) {

		// Uses the default time zone. Example: 31 May 1999 13:20:05 in a zone at UTC-5 without
		// daylight saving gives 1999-05-31T13:20:05-05:00, which getDateFromString reads back to
		// the same instant to the second; the year is written without padding.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		String year = String.valueOf(calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so May is written as "05", one more than it.
		String month = convertIntToString(calendar.get(Calendar.MONTH) + 1);
		String day = convertIntToString(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = convertIntToString(calendar.get(Calendar.HOUR_OF_DAY));
		String minute = convertIntToString(calendar.get(Calendar.MINUTE));
		String second = convertIntToString(calendar.get(Calendar.SECOND));
		// The fields above include daylight saving, so the suffix does too.
		String timeZone = getTimeZoneFromMS(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));

		String dateStr = year + "-" //$NON-NLS-1$
				+ month + "-" //$NON-NLS-1$
				+ day + "T" //$NON-NLS-1$
				+ hour + ":" //$NON-NLS-1$
				+ minute + ":" //$NON-NLS-1$
				+ second + timeZone;

		return dateStr;
	}

	/**
	 * Converts an int less than 10 to a string with 0 like 02
	 */
	private String convertIntToString(int i) {
		String str;
		// Only single digits are padded: 7 becomes 07, while 12 stays 12.
		if(i < 10) {
			str = "0" + String.valueOf(i); //$NON-NLS-1$
		}
		else {
			str = String.valueOf(i);
		}
		return str;
	}

	/**
	 * Converts a milliseconds to timezone with a '+' and '-' sign like for UTC
	 */
	private String getTimeZoneFromMS(int milliSeconds) {
		// Works on the absolute value and adds the sign last, so the minutes are never negative.
		// Example: 19800000 ms gives 5 hours and 1800000 / 60000 = 30 minutes, so +05:30;
		// -12600000 gives -03:30; zero gives +00:00, never Z.
		int absMilliSeconds = Math.abs(milliSeconds);
		String hour = convertIntToString(absMilliSeconds / 3600000);
		String min = convertIntToString((absMilliSeconds % 3600000) / 60000);
		if(milliSeconds < 0) {
			hour = "-" + hour + ":" + min; //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
			hour = "+" + hour + ":" + min; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return hour;

	}
}
