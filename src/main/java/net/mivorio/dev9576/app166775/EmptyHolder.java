/*
 * Final class that declares no fields, constructors or methods.
 */
package net.mivorio.dev9576.app166775;

public final class EmptyHolder {
}
