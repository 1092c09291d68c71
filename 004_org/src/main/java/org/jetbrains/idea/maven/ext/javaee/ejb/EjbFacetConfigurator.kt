/*
 * Imports Maven projects built with the maven-ejb-plugin as EJB facets and packaging artifacts in
 * the IDE workspace model. reimportFacet fills a JavaeeFacetImpostor, with the ejb-jar.xml
 * descriptor under src/main/resources/META-INF, and runs the shared base reimport on it. It then
 * copies the impostor's source roots and config files onto the module's EjbSettingsEntity. When
 * the plugin's generateClient option is true, ensureArtifactExists creates the exploded and
 * archive client artifacts, and configClientArtifact later fills them and gives the archive a
 * "-client" file name; otherwise any such artifacts are removed.
 */
package org.jetbrains.idea.maven.ext.javaee.ejb

import com.intellij.javaee.artifact.JavaeeArtifactUtil
import com.intellij.javaee.ejb.facet.EjbFacet
import com.intellij.javaee.ejb.facet.EjbFacetConfiguration
import com.intellij.javaee.ejb.facet.EjbFacetType
import com.intellij.javaee.ejb.model.xml.converters.EjbRootDescriptor
import com.intellij.javaee.ejb.workspaceModel.EjbSettingsEntity
import com.intellij.javaee.ejb.workspaceModel.modifyEjbSettingsEntity
import com.intellij.openapi.project.Project
import com.intellij.packaging.artifacts.ArtifactType
import com.intellij.packaging.elements.PackagingElementFactory
import com.intellij.packaging.impl.elements.ArchivePackagingElement
import com.intellij.platform.workspace.jps.entities.ModuleEntity
import com.intellij.platform.workspace.jps.entities.ModuleId
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.util.descriptors.ConfigFileMetaData
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetConfiguratorBase
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetImpostor
import org.jetbrains.idea.maven.ext.javaee.JavaeeFacetLibraryWrapper
import org.jetbrains.idea.maven.ext.javaee.JavaeeImporterArtifact
import org.jetbrains.idea.maven.ext.javaee.JavaeeImporterArtifacts
import org.jetbrains.idea.maven.ext.javaee.JavaeePostTask
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.project.MavenProjectsTree
import org.jetbrains.idea.maven.utils.MavenUtil

/**
 * Passes the maven-ejb-plugin coordinates, the "ejb" string and the EJB facet type to the base
 * class.
 */
internal class EjbFacetConfigurator : JavaeeFacetConfiguratorBase<EjbFacet, EjbFacetConfiguration, EjbFacetType>("org.apache.maven.plugins", "maven-ejb-plugin", "ejb", EjbFacetType.getInstance()) {
    /**
     * Starts with empty source roots and config file lists, which reimportFacet overwrites after
     * the base reimport has run, and reuses the module's entity source.
     */
    override fun createWorkspaceEntity(module: ModuleEntity.Builder): EjbSettingsEntity.Builder {
        return EjbSettingsEntity(myDefaultFacetName, ModuleId(module.name), emptyList(), emptyList(), module.entitySource)
      {
        // Linking the builder to the module attaches the new settings entity to that module when
        // the storage is saved.
        this.module = module
      }
    }

    override fun reimportFacet(storage: MutableEntityStorage,
               project: Project,
               moduleName: String,
               sourceRoots: Array<String>,
               artifactModel: JavaeeImporterArtifacts,
               mavenTree: MavenProjectsTree,
               mavenProject: MavenProject,
               mavenProjectToModuleName: Map<MavenProject, String>,
               postTasks: MutableList<JavaeePostTask>) {
        val facet = JavaeeFacetImpostor()
        setupEjbFacetEx(facet, mavenProject)

        reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel, facet, myDefaultFacetName, mavenTree, mavenProject,
                mavenProjectToModuleName, postTasks)

        // first throws if no EJB settings entity belongs to moduleName, so the preceding reimport
        // must have left one for this module.
        val ejbSettingsEntity = storage.entities(EjbSettingsEntity::class.java).first { it.module.name == moduleName }
        // Runs after the base reimport because that call and configClientArtifact put source roots
        // and descriptors on the impostor, not on the entity.
        storage.modifyEjbSettingsEntity(ejbSettingsEntity) {
            this.sourceRoots = facet.getSourceRoots()
            configFileItems = facet.getConfigFileItems()
        }
    }


    /**
     * Returns "jar" for every project, whatever its POM says.
     */
    override fun getTargetExtension(p: MavenProject): String {
        return "jar"
    }

    private fun setupEjbFacetEx(f: JavaeeFacetImpostor, p: MavenProject) {
        val data: ConfigFileMetaData = EjbRootDescriptor.EJB_JAR_META_DATA
        // The descriptor is expected at the standard Maven resources location, resolved against
        // this Maven project.
        setDescriptor(f, data, makePath(p, "src/main/resources/META-INF/ejb-jar.xml"))
    }

    override fun getArtifactType(exploded: Boolean): ArtifactType {
        // Exploded requests get the exploded EJB type; all others get the EJB jar archive type.
        return if (exploded) JavaeeArtifactUtil.getInstance().explodedEjbArtifactType else JavaeeArtifactUtil.getInstance().ejbJarArtifactType
    }

    override fun ensureArtifactExists(project: Project,
                                      mavenProject: MavenProject,
                                      artifactModel: JavaeeImporterArtifacts,
                                      moduleName: String,
                                      exploded: Boolean) {
        // The main artifact is ensured first; client artifacts are only handled when
        // generateClient is set.
        super.ensureArtifactExists(project, mavenProject, artifactModel, moduleName, exploded)

        if (!shouldGenerateClient(mavenProject)) return


        // The boolean chooses the exploded client name; !! throws if MavenUtil returns null for
        // this module.
        val explodedClientArtifactName = MavenUtil.getEjbClientArtifactName(moduleName, true)!!
        var clientExplodedArtifact: JavaeeImporterArtifact? = artifactModel.findArtifact(explodedClientArtifactName)

        // An artifact with this name but another type is removed and recreated, so the name always
        // ends up on an exploded EJB artifact.
        if (clientExplodedArtifact == null || clientExplodedArtifact.artifactType != JavaeeArtifactUtil.getInstance().explodedEjbArtifactType) {
            if (clientExplodedArtifact != null) {
                artifactModel.removeArtifact(clientExplodedArtifact)
            }

            clientExplodedArtifact = addArtifact(explodedClientArtifactName, JavaeeArtifactUtil.getInstance().explodedEjbArtifactType, artifactModel)
        }


        val archiveClientArtifactName = MavenUtil.getEjbClientArtifactName(moduleName, false)!!
        var clientArtifact: JavaeeImporterArtifact? = artifactModel.findArtifact(archiveClientArtifactName)

        if (clientArtifact == null || clientArtifact.artifactType != JavaeeArtifactUtil.getInstance().ejbJarArtifactType) {
            if (clientArtifact != null) {
                artifactModel.removeArtifact(clientArtifact)
            }
            clientArtifact = addArtifact(archiveClientArtifactName, JavaeeArtifactUtil.getInstance().ejbJarArtifactType, artifactModel)
        }

        // addOrFindChild keeps repeated imports from adding a second reference to the exploded
        // client in the archive.
        clientArtifact.rootElement.addOrFindChild(
                PackagingElementFactory.getInstance().createArtifactElement(clientExplodedArtifact.name, project))
    }

    private fun shouldGenerateClient(mavenProject: MavenProject): Boolean {
        val cfg = getConfig(mavenProject)
        // String?.toBoolean is true only for "true" in any case, so "TRUE" enables the client
        // while "yes", an empty value or a missing element do not.
        return cfg != null && cfg.getChildTextTrim("generateClient").toBoolean()
    }

    override fun reimportJavaeeFacet(storage: MutableEntityStorage,
                     project: Project,
                     moduleName: String,
                     sourceRoots: Array<String>,
                     artifactModel: JavaeeImporterArtifacts,
                     facet: JavaeeFacetImpostor,
                     facetName: String,
                     mavenTree: MavenProjectsTree,
                     mavenProject: MavenProject,
                     mavenProjectToModuleName: Map<MavenProject, String>,
                     postTasks: MutableList<JavaeePostTask>) {
        super.reimportJavaeeFacet(storage, project, moduleName, sourceRoots, artifactModel, facet, facetName, mavenTree, mavenProject, mavenProjectToModuleName, postTasks)
        // The main exploded artifact always receives the module's compiled output, whether or not
        // a client is generated.
        val artifact = findArtifact(artifactModel, moduleName, true)
        artifact.rootElement.addOrFindChild(PackagingElementFactory.getInstance().createModuleOutput(moduleName, project))

        configClientArtifact(project, moduleName, artifactModel, sourceRoots, facet, facetName, mavenProject)
    }

    private fun configClientArtifact(project: Project,
                                     moduleName: String,
                                     artifactModel: JavaeeImporterArtifacts,
                                     sourceRoots: Array<String>,
                                     facet: JavaeeFacetImpostor,
                                     facetName: String,
                                     mavenProject: MavenProject) {
        // Both client artifacts are looked up before the generateClient check, so this method can
        // also remove them.
        val clientExplodedArtifact: JavaeeImporterArtifact? = artifactModel.findArtifact(MavenUtil.getEjbClientArtifactName(moduleName, true)!!)
        val clientArtifact: JavaeeImporterArtifact? = artifactModel.findArtifact(MavenUtil.getEjbClientArtifactName(moduleName, false)!!)


        // When the client is off, client artifacts left by an earlier import are removed so they
        // are not built.
        if (!shouldGenerateClient(mavenProject)) {
            if (clientExplodedArtifact != null) {
                artifactModel.removeArtifact(clientExplodedArtifact)
            }

            if (clientArtifact != null) {
                artifactModel.removeArtifact(clientArtifact)
            }
            return
        }


        // Throws IllegalStateException unless ensureArtifactExists created both client artifacts
        // for this module before this reimport.
        checkNotNull(clientExplodedArtifact)
        checkNotNull(clientArtifact)

        prepareRootElement(project, moduleName, facetName, mavenProject, clientExplodedArtifact.rootElement)

        // Client packaging uses the same source roots as the main facet.
        facet.setSourceRoots(sourceRoots)

        reimportAppServerDescriptors(facet, mavenProject)

        val root = clientExplodedArtifact.rootElement
        // The exploded client holds the module's full compiled output.
        root.addOrFindChild(PackagingElementFactory.getInstance().createModuleOutput(moduleName, project))

        val archiveOutputPath = getArchiveOutputPath(mavenProject)
        val targetFileName = getTargetFileName(mavenProject, "-client")
        // For example, an archive output path of /p/target and a target file name of app-client
        // give /p/target/app-client as the exploded directory.
        clientExplodedArtifact.outputPath = "$archiveOutputPath/$targetFileName"

        // The archive is only sent to the Maven archive directory when the importing settings ask
        // for Maven output paths.
        val shouldConfigurePaths = MavenProjectsManager.getInstance(project).importingSettings.isUseMavenOutput
        if (shouldConfigurePaths) {
            clientArtifact.outputPath = archiveOutputPath
        }

        val archive = clientArtifact.rootElement

        // The assert is checked only when assertions are enabled; otherwise a non-archive root
        // fails at the cast with ClassCastException.
        assert(archive is ArchivePackagingElement)
        (archive as ArchivePackagingElement).setArchiveFileName("$targetFileName.jar")

        // Clearing first leaves the archive with exactly one child, a reference to the exploded
        // client artifact.
        clientArtifact.rootElement.removeAllChildren()
        clientArtifact.rootElement
                .addOrFindChild(PackagingElementFactory.getInstance().createArtifactElement(clientExplodedArtifact.name, project))
    }

    /**
     * Adds nothing, so this path never copies library dependencies into EJB artifacts.
     */
    override fun doAddLibraryDependency(project: Project,
                                        mavenProject: MavenProject,
                                        artifact: JavaeeImporterArtifact,
                                        library: JavaeeFacetLibraryWrapper,
                                        libraryUrls: Array<String>,
                                        relativeOutputPath: String,
                                        jarFileName: String) {
    }

    /**
     * Always reports manifest linking for libraries, for every Maven project.
     */
    override fun isLinkViaManifest(project: MavenProject): Boolean {
        return true
    }

    /**
     * The module is never included in an artifact through this check.
     */
    override fun shouldIncludeInArtifact(project: MavenProject): Boolean = false
}
