/*
 * Localizer backend; it declares no methods, so any class can implement it.
 */
package pelsaTra.vReader_7.iface.vReader.Impl;

public interface LocalizerImpl {}
