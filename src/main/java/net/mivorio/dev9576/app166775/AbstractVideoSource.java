/*
 * Declares an abstract class with no fields, methods or constructors of its own.
 */
package net.mivorio.dev9576.app166775;

public abstract class AbstractVideoSource {
}
