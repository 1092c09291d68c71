// Stand-in for the host IDE's value of an XML DOM model element.
package com.intellij.util.xml;

public interface GenericDomValue<T> {
  T getValue();

  void setValue(T value);

  String getStringValue();

  void setStringValue(String value);
}
