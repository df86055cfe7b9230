/*
 * Declares how dom4j documents are loaded from external paths or bundled resources, saved, checked
 * for readability and deleted.
 */
package telroro.xml;

import org.dom4j.Document;

public interface XMLDriver {
	public Document loadExternalXML(String path) throws Exception;

	public Document loadResourceXML(String path) throws Exception;

	public void saveExternalXML(String path, Document xml) throws Exception;

	public boolean canReadExternalXML(String path);
	
	public boolean canReadResourceXML(String path);
	
	public void deleteExternalXML(String path);
}
