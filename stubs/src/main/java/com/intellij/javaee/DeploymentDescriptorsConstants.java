// Stand-in for the host IDE's Java EE deployment descriptor kinds.
package com.intellij.javaee;

import com.intellij.util.descriptors.ConfigFileMetaData;
import com.intellij.util.descriptors.ConfigFileVersion;

public final class DeploymentDescriptorsConstants {
  public static final ConfigFileMetaData WEB_XML_META_DATA = new ConfigFileMetaData("web.xml", "WEB-INF");
  /**
   * Only versions 7, 8 and 9 of application.xml are known here. The IDE's constants also list
   * older versions.
   */
  public static final ConfigFileMetaData APPLICATION_XML_META_DATA = new ConfigFileMetaData("application.xml", "META-INF",
    applicationXml("7", "http://xmlns.jcp.org/xml/ns/javaee", "application_7.xsd"),
    applicationXml("8", "http://xmlns.jcp.org/xml/ns/javaee", "application_8.xsd"),
    applicationXml("9", "https://jakarta.ee/xml/ns/jakartaee", "application_9.xsd"));

  private static ConfigFileVersion applicationXml(String version, String ns, String xsd) {
    return new ConfigFileVersion(version, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<application xmlns=\"" + ns +
      "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"" + ns + " " + ns + "/" + xsd + "\" version=\"" +
      version + "\">\n</application>\n");
  }
}
