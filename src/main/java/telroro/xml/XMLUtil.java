/*
 * Converts between XML text, dom4j documents and annotated Java objects. Both parsing methods go
 * through a SAXReader with external entities and external DTD loading switched off, and saving
 * writes a fixed UTF-8 declaration followed by the root element. nodeToObject and objectToNode use
 * reflection on the fields declared directly on an object's class. XMLElement fields map to child
 * elements (lists, maps, strings, primitives and nested objects, recursing into the last), and
 * XMLAttribute fields map to attributes of the current element. Missing or unparseable values
 * mostly leave fields as they were or come back as 0 or null, and errors are only printed.
 */
package telroro.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import telroro.cgf.CGFUtil;

public class XMLUtil {
	// SAXReader that does not resolve external entities or load external DTDs
	private static SAXReader createSafeReader() throws SAXException {
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}

	/**
	 * Parse errors propagate to the caller as exceptions.
	 */
	public static Document loadXML(InputStream stream) throws Exception {
		// 建立SAXReader对象
		SAXReader saxReader = createSafeReader();

		// 读取文件，转换成Document
		Document doc = saxReader.read(stream);

		return doc;
	}

	/**
	 * The stream is closed whether or not writing succeeds.
	 */
	public static void saveXML(Document doc, String path) throws Exception {
		OutputStreamWriter o = null;
		try {

			// FileOutputStream creates or truncates the file; a missing parent directory raises
			// FileNotFoundException, which is printed and rethrown.
			File outfile = new File(path);
			o = new OutputStreamWriter(
					new FileOutputStream(outfile), "UTF-8");

			saveXML(doc, o);
			o.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (o != null)
				o.close();
		}
	}

	public static void saveXML(Document doc, Writer o) throws Exception {
		// Only the root element is written after this declaration, so comments or processing
		// instructions outside the root are dropped.
		o.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
		o.write(CGFUtil.BR);

		writeElement(doc.getRootElement(), o);

		// Flushes but does not close, so the caller keeps ownership of the writer.
		o.flush();
	}

	private static void writeElement(Element elm, Writer o) throws IOException {
		elm.write(o);
	}

	/**
	 * Returns dom4j's serialization of the whole document, including its own XML declaration.
	 */
	public static String formatXMLString(Document doc) {
		String result = doc.asXML();

		return result;
	}

	/**
	 * Returns null when the text is malformed or the reader features cannot be set; the exception
	 * is only printed.
	 */
	public static Document parseXMLString(String text) {
		Document document = null;

		try {
			document = createSafeReader().read(new StringReader(text));
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return document;
	}

	public static String getAttributeByName(Element node, String name) {
		return node.attributeValue(name);
	}

	/**
	 * Returns 0 when the attribute is absent or not an int: "12" gives 12, while "1.5" and " 7"
	 * give 0. Callers therefore cannot tell a missing value from a real 0.
	 */
	public static int getAttributeIntegerByName(Element node, String name) {
		int result = 0;

		String value = getAttributeByName(node, name);

		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	/**
	 * Same rule with Double.parseDouble: "2.5e1" gives 25.0, and a missing or invalid value gives
	 * 0.
	 */
	public static double getAtributeDoubleByName(Element node, String name) {
		double result = 0;

		String value = getAttributeByName(node, name);

		if (value != null) {
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException e) {
			}
		}

		return result;
	}

	/**
	 * Returns the first direct child named tagName in document order, or null when there is none.
	 */
	public static Element getChildNode(Element node, String tagName) {
		List<Element> childs = node.elements(tagName);

		for (Iterator<Element> iterator = childs.iterator(); iterator.hasNext();) {
			Element child = iterator.next();

			if (tagName.equals(child.getName())) {
				return child;
			}
		}

		return null;
	}

	/**
	 * Removes every direct child element named tagName; other children and deeper descendants stay
	 * in place.
	 */
	public static void clearChild(Element node, String tagName) {
		List<Node> nodeList = node.elements(tagName);

		if (nodeList != null) {
			for (int i = nodeList.size() - 1; i >= 0; i--) {
				Node childNode = nodeList.get(i);
				if (childNode instanceof Text) {
					((Text) childNode).setText("");
				}

				if (childNode instanceof Element) {
					Element element = (Element) childNode;
					if (tagName.equals(element.getName())) {
						node.remove(element);
					}
				}
			}
		}
	}

	public static Document createNewDocument() {
		Document doc = DocumentHelper.createDocument();

		return doc;
	}

	public static List<Element> getChildNodeList(Element node, String tagName) {
		return node.elements(tagName);
	}

	public static String getTextNodeText(Node node) {
		return node.getText();
	}

	/**
	 * Maps the root element onto obj without checking the root's name.
	 */
	public static void documentToObject(Document doc, Object obj) {
		Element root = doc.getRootElement();

		nodeToObject(root, obj);
	}

	/**
	 * Fields without either annotation are left untouched, and inherited fields are never seen. A
	 * field's XMLElement mapping is applied before its XMLAttribute mapping.
	 */
	public static void nodeToObject(Element node, Object obj) {
		try {

			Field fs[] = obj.getClass().getDeclaredFields();

			for (Field field : fs) {
				XMLElement xe = field.getAnnotation(XMLElement.class);

				// Needed so that private fields can be read and written.
				field.setAccessible(true);

				if (xe != null) {
					// These comparisons use the exact declared type, so a field declared as
					// ArrayList or HashMap falls through to the nested-object branch.
					if (field.getType() == List.class) {
						// The field is always replaced, so with no matching children it becomes an
						// empty list.
						List<Object> list = new ArrayList<Object>();

						List<Element> nodeList = getChildNodeList(node,
								xe.value());

						for (Element n : nodeList) {
							// String entries take the element's text; any other clazz is created
							// through its no-argument constructor and filled recursively.
							if (xe.clazz() == String.class) {
								String str = getTextNodeText(n);

								list.add(str);
							} else {
								Object o = xe.clazz().newInstance();

								nodeToObject(n, o);

								list.add(o);
							}
						}

						field.set(obj, list);
					} else if (field.getType() == Map.class) {
						Map<String, Object> map = new HashMap<String, Object>();
						List<Element> nodeList = getChildNodeList(node, xe.value());
						for (Element n : nodeList) {
							// A child without a key attribute is stored under a null key. With
							// duplicate keys the later element wins, so two entries with key="a"
							// keep the second one's text.
							String key = getAttributeByName(n, "key");
							
							map.put(key, n.getText());
						}
						
						field.set(obj, map);
					} else if (field.getType() == String.class) {
						// The field keeps its value when the child is missing; an empty child sets
						// it to "".
						Node n = getChildNode(node, xe.value());
						if (n != null)
							field.set(obj, n.getText());
					} else if (!field.getType().isPrimitive()) {
						// clazz must be assignable to the field, otherwise field.set throws an
						// unchecked IllegalArgumentException that is not caught here.
						Element n = getChildNode(node, xe.value());
						if (n != null) {
							Object o = xe.clazz().newInstance();

							nodeToObject(n, o);

							field.set(obj, o);
						}
					} else if (field.getType() == int.class) {
						Node n = getChildNode(node, xe.value());
						// The text is parsed as is, so "5" sets 5 but " 5" or "5.0" leaves the
						// field unchanged.
						if (n != null)
							try {
								field.setInt(obj, Integer.parseInt(n.getText()));
							} catch (NumberFormatException e) {
							}
					} else if (field.getType() == double.class) {
						// Only int and double primitives are read; a boolean or long field marked
						// with XMLElement keeps its value.
						Node n = getChildNode(node, xe.value());
						if (n != null)
							try {
								field.setDouble(obj, Double.parseDouble(n
										.getText()));
							} catch (NumberFormatException e) {
							}

					}
				}

				// Runs even when the field also has XMLElement. A missing attribute sets a String
				// field to null but leaves int and double fields unchanged.
				XMLAttribute xa = field.getAnnotation(XMLAttribute.class);

				if (xa != null) {

					if (field.getType() == String.class) {
						field.set(obj, getAttributeByName(node, xa.value()));
					} else if (field.getType() == int.class) {
						// The presence check runs first, so a present but invalid value such as
						// "x" sets the field to 0.
						if (getAttributeByName(node, xa.value()) != null)
							field.setInt(obj,
									getAttributeIntegerByName(node, xa.value()));
					} else if (field.getType() == double.class) {
						if (getAttributeByName(node, xa.value()) != null)
							field.setDouble(
									obj,
									getAtributeDoubleByName(node, xa.value()));
					}

				}
			}
		} catch (InstantiationException e) {
			// The catch sits outside the loop, so one reflection failure stops the remaining
			// fields and leaves obj partly filled.
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void objectToNode(Object obj, Element node, Document doc) {
		objectToNode(obj, node, doc, true);
	}

	/**
	 * With isDeep false, XMLElement fields are skipped and only attributes are written. Nested
	 * calls use the three-argument overload, which is always deep.
	 */
	public static void objectToNode(Object obj, Element node, Document doc,
			boolean isDeep) {
		try {
			Field fs[] = obj.getClass().getDeclaredFields();

			for (Field field : fs) {
				XMLElement xe = null;
				if (isDeep)
					xe = field.getAnnotation(XMLElement.class);

				field.setAccessible(true);

				if (xe != null) {
					if (field.getType() == List.class) {
						List<?> list = (List<?>) field.get(obj);

						if (list != null) {
							// Each item gets its own child named xe.value(), and non-null items
							// are written through their own annotated fields. A null item still
							// produces an empty element.
							for (Object o : list) {
								Element childNode = DocumentHelper
										.createElement(xe.value());
								
								node.add(childNode);

								if (o != null) {
									objectToNode(o, childNode, doc);
								}
							}
						}
					} else if (field.getType() == Map.class) {
						Map<?, ?> map = (Map<?, ?>) field.get(obj);

						if (map != null) {
							// Each entry is written as nodeToObject reads it back: its key in a
							// key attribute and its value as text.
							for (Map.Entry<?, ?> entry : map.entrySet()) {
								Element childNode = DocumentHelper
										.createElement(xe.value());

								node.add(childNode);

								if (entry.getKey() != null)
									childNode.addAttribute("key", entry.getKey().toString());
								if (entry.getValue() != null)
									childNode.setText(entry.getValue().toString());
							}
						}
					} else if (field.getType() == String.class
							|| field.getType().isPrimitive()) {
						// Values are written with toString, so a double 2.5 becomes "2.5". A null
						// String still adds an empty element.
						Object o = field.get(obj);

						Element childNode = DocumentHelper.createElement(xe
								.value());

						node.add(childNode);
						
						if (o != null) {
							childNode.setText(o.toString());
						}
					} else {
						Object o = field.get(obj);

						Element childNode = DocumentHelper.createElement(xe
								.value());

						node.add(childNode);
						
						if (o != null) {
							objectToNode(o, childNode, doc);
						}
					}
				}

				// Attributes are written whatever isDeep is, and null values are omitted.
				XMLAttribute xa = field.getAnnotation(XMLAttribute.class);

				if (xa != null) {
					Object o = field.get(obj);

					if (o != null) {
						node.addAttribute(xa.value(), o.toString());
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static Node readNodeByXPath(Document document, String xpath) {
		return document.selectSingleNode(xpath);
	}

	public static List readListByXPath(Document doc, String xpath) {
		return doc.selectNodes(xpath);
	}
	
	/**
	 * The replacement is appended at the end, so it does not keep the removed element's position;
	 * dom4j rejects a child that already has a parent.
	 */
	public static void replaceNode(Element parent, Element child) {
		clearChild(parent, child.getName());
		parent.add(child);
	}
}
