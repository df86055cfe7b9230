/*
 * Marks a field mapped to child elements named value; clazz gives the element type for lists and
 * nested objects, defaulting to String.
 */
package telroro.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface XMLElement {
	String value();

	Class<?> clazz() default String.class;
}
