/*
 * Packaging element that stands for one module and expands, during substitution, into the elements
 * that addElementsForConfigFiles builds from that module's JPA extension. The module reference is
 * kept as a child in the element's container under a private role. getSubstitution resolves it on
 * each call and yields nothing when the module or its extension is absent.
 */
package org.jetbrains.jps.jpa.model.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.jps.javaee.model.impl.JpsJavaeeFacetResourcesPackagingElementImpl;
import org.jetbrains.jps.jpa.model.JpsJpaModuleExtension;
import org.jetbrains.jps.model.JpsElementChildRole;
import org.jetbrains.jps.model.artifact.elements.JpsPackagingElement;
import org.jetbrains.jps.model.artifact.elements.ex.JpsComplexPackagingElementBase;
import org.jetbrains.jps.model.ex.JpsElementChildRoleBase;
import org.jetbrains.jps.model.module.JpsModule;
import org.jetbrains.jps.model.module.JpsModuleReference;

public class JpsJpaDescriptorsPackagingElementImpl extends
        JpsComplexPackagingElementBase
        <JpsJpaDescriptorsPackagingElementImpl> {
    /**
     * Key for storing the module reference in the container; the constructor, getModuleReference
     * and getSubstitution all go through this same role.
     */
    private static final JpsElementChildRole<JpsModuleReference>MODULE_REFERENCE_CHILD_ROLE = JpsElementChildRoleBase.create("module reference");

    public JpsJpaDescriptorsPackagingElementImpl(JpsModuleReference moduleReference) {
        myContainer.setChild(MODULE_REFERENCE_CHILD_ROLE, moduleReference);
    }

    /**
     * Used only by createElementCopy; this class keeps no fields of its own, so copying is left
     * entirely to the base constructor.
     */
    private JpsJpaDescriptorsPackagingElementImpl(JpsJpaDescriptorsPackagingElementImpl original) {
        super(original);
    }

    @NotNull
    @Override
    public JpsJpaDescriptorsPackagingElementImpl createElementCopy() {
        return new JpsJpaDescriptorsPackagingElementImpl(this);
    }

    public JpsModuleReference getModuleReference() {
        return myContainer.getChild(MODULE_REFERENCE_CHILD_ROLE);
    }

    @Override
    public List<JpsPackagingElement> getSubstitution() {
        // The reference is resolved on every call, so one that no longer resolves gives an empty
        // list instead of failing.
        final JpsModule module = myContainer.getChild(MODULE_REFERENCE_CHILD_ROLE).resolve();
        if (module == null) {
            return Collections.emptyList();
        }
        final JpsJpaModuleExtension extension = module.getContainer().getChild(JpsJpaModuleExtensionImpl.ROLE);
        if (extension == null) {
            return Collections.emptyList();
        }
        // A new list is made here because the empty lists returned above are immutable, while
        // addElementsForConfigFiles adds to the list it is given.
        final List<JpsPackagingElement> result = new ArrayList<JpsPackagingElement>();
        JpsJavaeeFacetResourcesPackagingElementImpl.addElementsForConfigFiles(extension, result);
        return result;
    }
}
