package almero.connector.commons.immutables;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.immutables.value.Value;

/**
 * Stand-in for the host commons' Immutables style: generates ImmutableXxx for an interface whose
 * accessors are named get* and is* (getName() gives the attribute "name").
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
@Value.Style(get = {"get*", "is*"})
public @interface ImmutablePojo {
}
