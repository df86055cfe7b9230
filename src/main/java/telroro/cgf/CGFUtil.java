/*
 * Static helpers shared across the package: random picks and shuffles built on one dice function,
 * deep copies through Java serialization, file and stream copying, splitting text into lines by
 * MS932 byte width, reflective dumping and field copying, and small string and OS checks. No
 * method keeps mutable state; every class-level value is a constant. rollDice feeds shuffleList,
 * pullRandomFromMap and choiceRandomFromCollection, while divideStringByWidth feeds
 * divideStringListByWidth, insertBRByWidth and insertCRIntoString.
 */
package telroro.cgf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CGFUtil {
    /**
     * Codes returned by osType; Windows is checked before Mac OS X, and anything else maps to
     * unknown.
     */
    public static final int OS_TYPE_UNKNOWN = 0;
    public static final int OS_TYPE_WINDOWS = 1;
    public static final int OS_TYPE_MACOSX = 2;

    /**
     * Platform line separator, used between the lines that dumpObject builds.
     */
    public static final String BR  = System.getProperty("line.separator");

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Parses the "r-g-b-a" form that colorToString writes, e.g. "255-0-0-128" gives red 255 and
     * alpha 128. Parts after the fourth are ignored. Any failure, such as a null string, fewer
     * than four parts or a non-numeric part, is swallowed and gives null. A leading "-" leaves the
     * first part empty, so it also gives null.
     */
    public static CGFColor stringToColor(String str) {
        CGFColor color = null;
        try {
            String[] array = str.split("-");
            int r = Integer.parseInt(array[0]);
            int g = Integer.parseInt(array[1]);
            int b = Integer.parseInt(array[2]);
            int a = Integer.parseInt(array[3]);

            color = new CGFColor(r,g,b,a);
        }
        catch(Exception e) {
        }

        return color;
    }

    public static String colorToString(CGFColor color) {
        return color == null ? null : color.red + "-" + color.green + "-" + color.blue + "-" + color.alpha;
    }

    /**
     * Shuffles only the first size elements in place, keeps the rest in their order after them,
     * and returns the same list, which must support clear and add. For [a,b,c,d] with size 2, a
     * and b come back in random order, followed by c and d. A size larger than the list throws
     * from subList.
     */
    public static<T> List<T> shuffleList(List<T> list, int size) {
        List<T> tmpList = new ArrayList<T>(list.subList(0,size));
        List<T> restList = null;

        if(list.size() > size) {
            restList = new ArrayList<T>(list.subList(size,list.size()));
        }

        // Both parts are copied before this clear because subList views are backed by the list and
        // cannot be used once it changes.
        list.clear();

        while(tmpList.size() > 0) {
            // rollDice returns 1..n, so subtracting one gives a valid index into tmpList.
            int rnd = rollDice(tmpList.size()) - 1;
            T obj = tmpList.get(rnd);

            tmpList.remove(rnd);
            list.add(obj);
        }
        if(restList != null) {
            list.addAll(restList);
        }

        return list;
    }


    /**
     * Returns a number from 1 to men. Math.random is scaled by the current time in milliseconds,
     * divided by 1000 and truncated to int. Then the remainder is taken. Example: random 0.5 and
     * time 2,000,000 give 1000, and with men 6, 1000 % 6 = 4, so the result is 5. A men of zero
     * throws ArithmeticException from the remainder.
     */
    public static int rollDice(int men) {
        final long RND_NUMBER = (new Date()).getTime();

        int rnd = (int)((Math.random() * RND_NUMBER) / 1000.0);

        return (rnd % men) + 1;
    }

    /**
     * Removes a random entry and returns its value. An empty map gives null, which cannot be told
     * apart from a stored null value. The key is picked by copying the key set into a list and
     * indexing it with the dice roll.
     */
    public static <T1,T2> T2 pullRandomFromMap(Map<T1,T2> map) {
        T2 value;

        if(map.keySet().size() == 0) {
            value = null;
        }
        else {
            int rnd = rollDice(map.keySet().size());
            T1 key = new ArrayList<T1>(map.keySet()).get(rnd -1);
            value = map.get(key);

            map.remove(key);
        }
        return value;
    }

    /**
     * Returns a random element without removing it, or null for a null or empty collection. A List
     * is indexed directly; any other collection is copied into a list first.
     */
    public static <T> T choiceRandomFromCollection(Collection<T> col) {
        T value = null;

        if(col != null && col.size() != 0) {
            List<T> list;
            if(col instanceof List) {
                list = (List<T>)col;
            }
            else {
                list = new ArrayList<T>(col);
            }
            int rnd = rollDice(list.size());
            value = list.get(rnd -1);
        }

        return value;
    }

    /**
     * Writes obj to an in-memory byte array and reads it back, so obj and everything it references
     * must be Serializable. Any IOException, including NotSerializableException, or a missing
     * class is printed and gives null. The caller must cast the result.
     */
    public static Object deepCopy(Object obj) {
        Object result = null;

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            (new ObjectOutputStream(bout)).writeObject(obj);

            result = (new ObjectInputStream(new ByteArrayInputStream(bout.toByteArray()))).readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Copies the file's bytes through a channel transfer and then gives dest the source's
     * modification time. That step is reached only if no exception was thrown. If opening dest
     * fails, the finally still closes the input stream.
     */
    public static void fileCopy(File src, File dest) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dest);
            FileChannel srcChannel = inStream.getChannel();
            FileChannel destChannel = outStream.getChannel();

            srcChannel.transferTo(0, srcChannel.size(), destChannel);

            // Closing a channel also closes its stream, and closing an already closed file stream
            // has no effect, so the second close in the finally is harmless.
            srcChannel.close();
            destChannel.close();
        } finally {
            inStream.close();
            if(outStream != null) {
                outStream.close();
            }
        }

        dest.setLastModified(src.lastModified());
    }

    /**
     * Reads from the streams' current positions with a 100 KiB buffer and closes neither stream;
     * the caller keeps ownership of both.
     */
    public static void streamCopy(InputStream inStream, OutputStream outStream, int size) throws IOException {
        byte[] buffer = new byte[1024 * 100];
        int readed = 0;

        // The loop continues until at least size bytes have been written, so it may copy up to one
        // buffer more than size, and it stops early when the stream ends.
        while(readed < size) {
            int s = inStream.read(buffer);
            if(s < 0) {
                break;
            }
            outStream.write(buffer, 0, s);
            readed = readed + s;
        }
    }

    /**
     * Expresses inRectangle's position relative to outRectangle's origin and keeps its size. With
     * out at (10,20) and in at (15,25), the result is at (5,5).
     */
    public static CGFRectangle getInnerRectangle(CGFRectangle outRectangle, CGFRectangle inRectangle) {
        CGFRectangle result = new CGFRectangle(0, 0, 0, 0);

        result.x = inRectangle.x - outRectangle.x;
        result.y = inRectangle.y - outRectangle.y;
        result.width = inRectangle.width;
        result.height = inRectangle.height;

        return result;
    }

    // width is measured in MS932 bytes; a line also ends at a CR or LF
    public static List<String> divideStringByWidth(String str, int width) {
        // Grows a prefix one character at a time until it ends in CR or LF or reaches width bytes,
        // emits it with the break character kept, and repeats on the rest. Example, width 4 and
        // "あいう" at 2 bytes each: "あい" hits 4 bytes, then "う" fits, giving [あい, う]. A piece can
        // exceed width when the last character added is multibyte. A null str gives an empty list.
        List<String> list = new ArrayList<String>();

        while(str != null) {
            try {
                if(str.getBytes("MS932").length <= width) {
                    list.add(str);
                    str = null;
                }
                else {
                    String subMsg1 = str;
                    String subMsg2 = null;

                    // Starting at 1 and stopping before the full length keeps each cut prefix
                    // non-empty and shorter than str. If no prefix qualifies, e.g. width 3 and
                    // "abあ", the whole string becomes the last piece.
                    for(int i = 1; i < str.length(); i++) {
                        String subMsg = str.substring(0,i);
                        byte[] msgBytes = subMsg.getBytes("MS932");
                        char c = subMsg.charAt(subMsg.length() - 1);

                        if(c == '\n' || c == '\r' || msgBytes.length >= width) {
                            subMsg1 = subMsg;
                            subMsg2 = str.substring(i);
                            break;
                        }
                    }
                    list.add(subMsg1);
                    str = subMsg2;
                }
            } catch (UnsupportedEncodingException e) {
                // An unsupported encoding ends the loop and returns the pieces collected so far.
                break;
            }
        }

        return list;
    }

    /**
     * Joins all strings with no separator, splits the text on the Japanese full stop and wraps
     * each sentence. Empty pieces are dropped, and trailing empty sentences vanish because split
     * discards them. Example: "今日は晴れ。明日" yields "今日は晴れ。" and "明日。", since the full stop is
     * restored even on a final sentence that had none.
     */
    public static List<String> divideStringListByWidth(List<String> strList, int width) {
        StringBuffer strBuf = new StringBuffer();

        if(strList != null) {
            for(String desc : strList) {
                strBuf.append(desc);
            }
        }

        List<String> list = new ArrayList<String>();

        for(String str : strBuf.toString().split("。")) { // 文単位で分割
            List<String> devideList = CGFUtil.divideStringByWidth(str, width);

            for(int i = 0; i < devideList.size(); i++) {
                String s = devideList.get(i);
                if(s.length() == 0)
                    continue;
                char c = s.charAt(s.length() - 1);
                // Only the last piece of a sentence gets the full stop back, unless it already
                // ends with a full-width exclamation or question mark.
                if(i == devideList.size() - 1 && (c != '！' && c != '？')) {
                    list.add(s + "。");
                }
                else {
                    list.add(s);
                }
            }
        }

        return list;
    }

    /**
     * Joins the wrapped pieces with the "[br]" marker and skips empty pieces, so no marker is
     * leading or doubled. A null text gives an empty string.
     */
    public static String insertBRByWidth(String text, int width) {
        StringBuffer buf = new StringBuffer(100);

        List<String> list = CGFUtil.divideStringByWidth(text, width);

        for(String t : list) {
            if(t.length() > 0) {
                if(buf.length() > 0) {
                    buf.append("[br]");
                }
                buf.append(t);
            }
        }

        return buf.toString();
    }

    public static String insertCRIntoString(String str, int width) { // str は２行に限定
        String cr = System.getProperty("line.separator"); // property size は unix:1 win:2
        // Any pieces after the second are discarded, and the two kept are joined with the platform
        // separator.
        List<String> strList = CGFUtil.divideStringByWidth(str, width);

        StringBuffer strbuf = new StringBuffer(width * 10);
        if(strList.size() > 0) {
            strbuf.append(strList.get(0));
        }
        if(strList.size() > 1) {
            strbuf.append(cr);
            strbuf.append(strList.get(1));
        }

        return strbuf.toString();
    }

    public static int osType() {
        String osName = System.getProperty("os.name");
        return osName.indexOf("Windows") >= 0 ? OS_TYPE_WINDOWS : osName.indexOf("Mac OS X") >= 0 ? OS_TYPE_MACOSX : OS_TYPE_UNKNOWN;
    }

    /**
     * Lenient substring: an end past the length is clamped, and a start at or past the length
     * gives "". Example: ("abc", 1, 10) gives "bc". A negative start or an end before the start
     * still throws.
     */
    public static String substring(String str, int startix, int endix) {
        int length = str.length();

        if(startix >= length) {
           return "";
        }

        return str.substring(startix, endix > length ? length : endix);
    }

    public static String nvl(String str, String strIfNull) {
        return str != null ? str : strIfNull;
    }

    /**
     * Overwrites the file with docText as UTF-8. Errors are printed, not thrown, so callers cannot
     * tell whether the save worked. Closing the writer also closes mOut, and the finally's second
     * close has no effect.
     */
    public static void saveFile(String docText, String fileName) {
        FileOutputStream mOut = null;
        try {
            File mFile = new File(fileName);
            mOut = new FileOutputStream(mFile);
            OutputStreamWriter mOWriter = new OutputStreamWriter(mOut, "UTF-8");

            mOWriter.write(docText);
            mOWriter.flush();
            mOWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(mOut != null) {
                try {mOut.close();} catch(Exception e) {}
            }
        }
    }

    /**
     * Only flushes and leaves out open for the caller. PrintWriter never throws IOException, so
     * write failures go unreported here.
     */
    public static void saveToStream(String docText, OutputStream out) {
        try {
            PrintWriter wk = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            wk.print(docText);
            wk.flush();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void gcCheck() {
        Runtime runtime = Runtime.getRuntime();
        // Compares free bytes in the current heap with the maximum heap size. For example, 50 MB
        // free of 1024 MB max is about 0.049, so a collection is requested.
        if((double)runtime.freeMemory() / runtime.maxMemory() < 0.1) {
            Runtime.getRuntime().gc();
        }
    }

    public static byte[] readFileData(String path) {
        File file = new File(path);
        FileInputStream inStream = null;

        try {
            inStream = new FileInputStream(file);

            // The array is sized from the file's length at this moment. The loop handles partial
            // reads and stops at end of file, so if the file shrank, the trailing bytes stay zero.
            // Errors give null.
            byte[] result = new byte[(int)file.length()];
            int offset = 0;
            int readByte = 0;

            while(offset < result.length && (readByte = inStream.read(result, offset, result.length - offset)) > 0) {
                offset = offset + readByte;
            }

            inStream.close();
            // Setting this to null after the explicit close stops the finally from closing the
            // stream again.
            inStream = null;

            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inStream != null) {
                try {inStream.close();} catch(Exception e) {}
            }
        }

        return null;
    }

    /**
     * Returns whether the data was written.
     */
    public static boolean saveFileData(String path, byte[] data) {
        // A null data array makes write throw NullPointerException, which is not caught here.
        if(path == null) return false;

        File file = new File(path);
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(file);
            outStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(outStream != null) {
                try {outStream.close();} catch(Exception e) {}
            }
        }
        return true;
    }

    /**
     * True when path resolves to dir itself or to something inside it. False if either canonical
     * path cannot be computed. Example: dir /a/b and path /a/b/../bc/x resolve to /a/bc/x, which
     * does not start with "/a/b/", so the result is false.
     */
    public static boolean checkPathUnderDir(String path, String dir) {
        File dirFile = new File(dir);
        File targetFile = new File(path);

        String absPath;
        String absDir;
        try {
            absPath = targetFile.getCanonicalPath();
            absDir = dirFile.getCanonicalPath();
        } catch (IOException e) {
            return false;
        }

        // Canonical paths have no ".." segments, and a sibling folder sharing the name's prefix
        // is told apart by the separator.
        return absPath.equals(absDir) || absPath.startsWith(absDir + File.separator);
    }

    public static String dumpObject(Object obj) {
        return dumpObject(obj, 0);
    }

    /**
     * Lists each field declared by obj's runtime class, static ones included but none inherited,
     * one per line as name="value". Strings and primitives are written inline. Arrays become
     * bracketed blocks of elements. Any other object recurses with two more spaces of indent
     * inside name=[ ... ]. Reflection errors are printed, and the text built so far is returned.
     */
    public static String dumpObject(Object obj, int indent) {
        StringBuffer strBuf = new StringBuffer(1024);

        if(obj == null) {
            return "null";
        }

        try {
            for(Field field : obj.getClass().getDeclaredFields()) {
                // Needed so private fields can be read by get.
                field.setAccessible(true);

                for(int i = 0; i < indent; i++) {
                    strBuf.append(" ");
                }

                if(field.getType() == String.class) {
                    strBuf.append(field.getName() + "=\"" + field.get(obj) + "\" ");
                }
                else if(field.getType().isPrimitive()) {
                    strBuf.append(field.getName() + "=\"" + field.get(obj) + "\" ");
                }
                else {
                    if(field.getType().isArray()) {
                        strBuf.append(field.getName() + "=[" + BR);
                        // Elements of primitive arrays are written as values; a null array
                        // has no elements, and null elements are skipped.
                        Object array = field.get(obj);

                        for(int ix = 0; array != null && ix < Array.getLength(array); ix++) {
                            Object element = Array.get(array, ix);
                            if(element != null) {
                                for(int i = 0; i < indent + 2; i++) {
                                    strBuf.append(" ");
                                }

                                // Primitive elements are printed as values; object elements are
                                // dumped recursively, two spaces deeper.
                                strBuf.append("[" + BR + (field.getType().getComponentType().isPrimitive()
                                    ? element + BR : dumpObject(element, indent + 2)));

                                for(int i = 0; i < indent + 2; i++) {
                                    strBuf.append(" ");
                                }
                                strBuf.append("]" + BR);
                            }
                        }

                        for(int i = 0; i < indent; i++) {
                            strBuf.append(" ");
                        }
                        strBuf.append("]");

                    }
                    else {
                        // A null field dumps as "null" with no line break, so the closing bracket
                        // follows it on the same line.
                        strBuf.append(field.getName() + "=[" + BR + dumpObject(field.get(obj), indent + 2));
                        for(int i = 0; i < indent; i++) {
                            strBuf.append(" ");
                        }
                        strBuf.append("]");
                    }
                }
                strBuf.append(BR);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return strBuf.toString();
    }

    /**
     * Shallow copy: each field declared by cls, not its superclasses, is set on toObj to the same
     * value or reference it holds in fromObj. Both objects must be instances of cls. Otherwise the
     * IllegalArgumentException is caught outside the loop, printed, and the remaining fields are
     * left uncopied.
     */
    public static void copyObject(Class<?> cls, Object toObj, Object fromObj) {
        if(toObj == null || fromObj == null) {
            return;
        }

        try {
            for(Field field : cls.getDeclaredFields()) {
                field.setAccessible(true);

                try {
                    // A field whose set throws IllegalAccessException, such as a static final one,
                    // is skipped silently and the loop goes on.
                    field.set(toObj, field.get(fromObj));
                } catch (IllegalAccessException e) {
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
