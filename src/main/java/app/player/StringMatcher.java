/*
 * Single-method predicate that reports whether a given string matches.
 */
package app.player;

public interface StringMatcher {
	boolean matches(String value);
}
