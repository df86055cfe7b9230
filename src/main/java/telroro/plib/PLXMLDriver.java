/*
 * Loads and saves XML documents for the XML layer, reading resources through Processing's
 * loadStrings and reading or writing external files as UTF-8 under a directory prefix given at
 * construction. Each text load joins its lines with the framework's line break before parsing. A
 * missing resource or unreadable external file gives null, while failures while saving are thrown
 * to the caller.
 */
package telroro.plib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.dom4j.Document;

import processing.core.PApplet;

import telroro.cgf.CGFUtil;
import telroro.xml.XMLDriver;
import telroro.xml.XMLUtil;

public class PLXMLDriver implements XMLDriver {
    /**
     * The constructor's argument replaces this default and is joined directly to file names, so it
     * needs its own trailing separator.
     */
    private String externalDirPath = "save/";
    private PApplet papplet;

    public PLXMLDriver(PApplet papplet, String externalDirPath) {
        this.papplet = papplet;
        this.externalDirPath = externalDirPath;
    }

    public Document loadResourceXML(String fileName) {
        // loadStrings returns null when the resource cannot be read, which is the only failure
        // handled here.
        String[] strs = papplet.loadStrings(fileName);
        if (strs != null) {
            StringBuffer buf = new StringBuffer();
            for (String str : strs) {
                buf.append(str);
                buf.append(CGFUtil.BR);
            }
            return XMLUtil.parseXMLString(buf.toString());
        } else {
            return null;
        }
    }
    
    /**
     * Returns null if the file fails the readability check or an IO error occurs while reading; a
     * file that disappears after the check lands in the silent FileNotFoundException branch.
     */
    private Document loadXML(String path) {
        Document document = null;
        
        if (canRead(path)) {
            BufferedReader reader = null;
            
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
                
                StringBuffer buf = new StringBuffer();
                String line;
                
                // readLine strips line endings, so a break is appended after each line to keep the
                // text split before parsing.
                do {
                    line = reader.readLine();
                    if (line != null) {
                        buf.append(line);
                        buf.append(CGFUtil.BR);
                    }
                } while(line != null);

                String str = buf.toString();
                document = XMLUtil.parseXMLString(str);
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Closing the reader also closes the wrapped streams; errors while closing are
                // ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        
        return document;
    }

    private boolean canRead(String path) {
        File file = new File(path);
        return file.canRead();
    }

    /**
     * Readability is tested by loading the whole resource, so this costs a full read.
     */
    public boolean canReadResourceXML(String fileName) {
        String[] strs = papplet.loadStrings(fileName);
        return strs != null;
    }

    public Document loadExternalXML(String fileName) {
        String path = externalDirPath + fileName;
        return loadXML(path);
    }

    /**
     * Creates any missing parent directories, then overwrites the file, since append is false.
     */
    public void saveExternalXML(String fileName, Document doc) throws Exception {
        File file = new File(externalDirPath + fileName);
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        
        String str = XMLUtil.formatXMLString(doc);

        FileOutputStream out = new FileOutputStream(externalDirPath + fileName, false);
        try {
            // Closing the writer flushes the buffered encoded text, and the finally block closes
            // the stream even when writing throws.
            OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
            writer.write(str);
            writer.close();
        } finally {
            out.close();
        }
    }

    public boolean canReadExternalXML(String fileName) {
        String path = externalDirPath + fileName;
        return canRead(path);
    }

    /**
     * An absent file is left alone, and the result of delete is ignored.
     */
    public void deleteExternalXML(String fileName) {
        File file = new File(externalDirPath + fileName);
        if (file.exists()) {
            file.delete();
        }
    }
}
