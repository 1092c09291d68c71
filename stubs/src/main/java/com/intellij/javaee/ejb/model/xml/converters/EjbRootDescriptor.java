// Stand-in for the host IDE's ejb-jar.xml descriptor kind.
package com.intellij.javaee.ejb.model.xml.converters;

import com.intellij.util.descriptors.ConfigFileMetaData;

public final class EjbRootDescriptor {
  public static final ConfigFileMetaData EJB_JAR_META_DATA = new ConfigFileMetaData("ejb-jar.xml", "META-INF");
}
