/*
 * Marks a field that is read from or written to the XML attribute named by value.
 */
package telroro.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface XMLAttribute {
	String value();
}
