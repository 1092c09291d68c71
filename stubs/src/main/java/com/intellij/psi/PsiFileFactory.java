// Stand-in for the host IDE's factory of parsed files: a file of text whose XML tree (org.jdom) is
// made on first use and then gives the text.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import java.io.IOException;
import java.io.StringReader;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class PsiFileFactory {
  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory();
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return new TextFile(name, fileType, text.toString());
  }

  public static class TextFile implements PsiFile {
    private final String name;
    private final FileType fileType;
    private final String text;
    private Document document;
    private Format format = Format.getRawFormat();

    TextFile(String name, FileType fileType, String text) {
      this.name = name;
      this.fileType = fileType;
      this.text = text;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public FileType getFileType() {
      return fileType;
    }

    /** The XML tree of the text; null when the text is no XML. */
    public Document getDocument() {
      if (document == null) {
        try {
          document = new SAXBuilder().build(new StringReader(text));
        }
        catch (JDOMException | IOException e) {
          return null;
        }
      }
      return document;
    }

    public void setFormat(Format format) {
      this.format = format;
    }

    @Override
    public String getText() {
      return document == null ? text : new XMLOutputter(format.setLineSeparator("\n")).outputString(document);
    }
  }
}
