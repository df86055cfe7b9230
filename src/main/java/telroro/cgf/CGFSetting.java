package telroro.cgf;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;

import telroro.xml.XMLElement;
import telroro.xml.XMLUtil;

/**
 * Settings read from XML: each value is a child element of the root, with its key in a key
 * attribute and the value as its text. A key missing from the user's document is looked up in
 * the default document.
 */
public class CGFSetting {
    @XMLElement("value")
    private Map<String, String> valueMap = new HashMap<String, String>();

    private CGFSetting defaultSetting = null;

    /**
     * Either document may be null, and then it holds no values.
     */
    public CGFSetting(Document doc, Document defaultDoc) {
        if(doc != null) {
            XMLUtil.documentToObject(doc, this);
        }
        if(defaultDoc != null) {
            // Built with a null default of its own, so a lookup falls back one level only.
            defaultSetting = new CGFSetting(defaultDoc, null);
        }
    }

    public String getStringValue(String key) {
        String value = valueMap.get(key);
        // HashMap.get gives null both for a missing key and for one stored as null, so either
        // falls back to the default.
        if(value == null && defaultSetting != null) {
            value = defaultSetting.getStringValue(key);
        }
        return value;
    }

    public void setStringValue(String key, String value) {
        // Changes only the user's map; the default document's values stay as read.
        valueMap.put(key, value);
    }

    /**
     * The user's values only, in the form that the constructor reads back.
     */
    public Document saveDoc() {
        Document doc = XMLUtil.createNewDocument();
        XMLUtil.objectToNode(this, doc.addElement("setting"), doc);
        return doc;
    }
}
