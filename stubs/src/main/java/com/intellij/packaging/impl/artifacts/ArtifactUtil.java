// Stand-in for the host IDE's artifact layout helpers.
package com.intellij.packaging.impl.artifacts;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.packaging.artifacts.ArtifactType;
import com.intellij.packaging.elements.CompositePackagingElement;
import com.intellij.packaging.elements.PackagingElement;
import com.intellij.packaging.elements.PackagingElementResolvingContext;
import com.intellij.packaging.elements.PackagingElementType;
import java.util.ArrayList;

public final class ArtifactUtil {
  /** basePath/out/artifacts/name, with characters other than letters, digits, '_', '.', '-' as '_'; null without a base path. */
  public static String getDefaultArtifactOutputPath(String artifactName, Project project) {
    String basePath = project.getBasePath();
    return basePath == null ? null : basePath + "/out/artifacts/" + artifactName.replaceAll("[^A-Za-z0-9_.-]", "_");
  }

  public static <S> PackagingElement<S> copyWithChildren(PackagingElement<S> element, Project project) {
    return element.copy();
  }

  /** Removes the leaves that match; composites are searched and removed when they end up empty. */
  public static void removeChildrenRecursively(CompositePackagingElement<?> element, Condition<PackagingElement<?>> condition) {
    for (PackagingElement<?> child : new ArrayList<>(element.getChildren())) {
      if (child instanceof CompositePackagingElement<?> composite) {
        removeChildrenRecursively(composite, condition);
        if (composite.getChildren().isEmpty()) element.removeChild(child);
      }
      else if (condition.value(child)) {
        element.removeChild(child);
      }
    }
  }

  /** Calls the processor for each element of the type under root, with the composite it lies in. */
  public static <E extends PackagingElement<?>> boolean processPackagingElements(CompositePackagingElement<?> root, PackagingElementType<E> type,
                                                                                PackagingElementProcessor<? super E> processor,
                                                                                PackagingElementResolvingContext context,
                                                                                boolean processSubstitutions, ArtifactType artifactType) {
    // The context, processSubstitutions and artifactType are ignored here, so elements inside
    // referenced artifacts are never visited, unlike the platform, which substitutes them.
    return process(root, type, processor, new PackagingElementPath(root));
  }

  @SuppressWarnings("unchecked")
  private static <E extends PackagingElement<?>> boolean process(CompositePackagingElement<?> parent, PackagingElementType<E> type,
                                                                PackagingElementProcessor<? super E> processor, PackagingElementPath path) {
    for (PackagingElement<?> child : new ArrayList<>(parent.getChildren())) {
      if (type.isInstance(child) && !processor.process((E)child, path)) return false;
      if (child instanceof CompositePackagingElement<?> composite &&
          !process(composite, type, processor, new PackagingElementPath(composite))) {
        return false;
      }
    }
    return true;
  }
}
