/*
 * Resolves Sass and SCSS import URIs to files and records each hit as a FileIncludeInfo path
 * relative to the importing file's directory. The base class hands each import to addImports,
 * which picks the candidate names to try. tryAddImport then resolves a name through resolveImport,
 * which tries the literal name and then its underscore-prefixed partial form. getRelativePath
 * turns the found file into a "../"-style path from the host directory. Entries are appended to
 * the caller's list.
 */
package org.jetbrains.plugins.sass.include;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.css.include.AbstractCssFileIncludeProvider;
import com.intellij.psi.impl.include.FileIncludeInfo;
import com.intellij.util.Consumer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.sass.SASSFileType;
import org.jetbrains.plugins.sass.SASSLanguage;
import org.jetbrains.plugins.scss.SCSSFileType;

public class SassScssFileIncludeProvider extends AbstractCssFileIncludeProvider {

    /**
     * Compared case-insensitively with the import's extension in addImports, and also appended to
     * extensionless imports.
     */
    private static final String SASS_EXT = "sass";
    private static final String SCSS_EXT = "scss";

    @NotNull
    @Override
    public String getId() {
        return "SASS/SCSS";
    }

    /**
     * Only files registered as the Sass or SCSS file type have their imports collected by this
     * provider.
     */
    @Override
    public boolean acceptFile(@NotNull final VirtualFile file) {
        return FileTypeRegistry.getInstance().isFileOfType(file, SASSFileType.SASS) ||
                FileTypeRegistry.getInstance().isFileOfType(file, SCSSFileType.SCSS);
    }

    @Override
    public void registerFileTypesUsedForIndexing(@NotNull Consumer<? super FileType> fileTypeSink) {
        fileTypeSink.consume(SASSFileType.SASS);
        fileTypeSink.consume(SCSSFileType.SCSS);
    }

    /**
     * Any extension other than sass or scss is treated as part of the name, so "theme.css" is
     * tried as "theme.css.scss" and then "theme.css.sass". For "colors", colors.scss or
     * _colors.scss is tried first, and colors.sass is tried only if neither resolves.
     */
    @Override
    protected void addImports(@NotNull List<FileIncludeInfo> result, @NotNull VirtualFile hostFile,
                              @NotNull String hostFileExt, @NotNull String importUri, @NotNull String importUriExt) {
        if (SASS_EXT.equalsIgnoreCase(importUriExt) || SCSS_EXT.equalsIgnoreCase(importUriExt)) {
            tryAddImport(result, hostFile, importUri);
        } else {
            // no explicit extension: try .scss first, then .sass
            if (!tryAddImport(result, hostFile, importUri + "." + SCSS_EXT)) {
                tryAddImport(result, hostFile, importUri + "." + SASS_EXT);
            }
        }
    }

    @NotNull
    @Override
    protected Language getLanguage() {
        return SASSLanguage.INSTANCE;
    }

    /**
     * Returns true only when a file resolved and a relative path was added, which lets addImports
     * stop at the first match. A host file without a parent directory never yields an entry.
     */
    private static boolean tryAddImport(@NotNull List<FileIncludeInfo> result, @NotNull VirtualFile hostFile,
                                        @NotNull String importUri) {
        final VirtualFile file = resolveImport(hostFile, importUri);
        final VirtualFile hostFileDir = hostFile.getParent();
        if (file != null && hostFileDir != null) {
            final String path = getRelativePath(hostFileDir, file);
            if (path != null) {
                result.add(new FileIncludeInfo(path));
                return true;
            }
        }
        return false;
    }

    /**
     * Climbs from the host directory to the common ancestor, adding one "../" per level, then
     * appends the imported file's path below that ancestor. For host dir /p/a/b and file
     * /p/c/x.scss, the ancestor is /p and the result is "../../c/x.scss".
     */
    @Nullable
    private static String getRelativePath(@NotNull VirtualFile hostFileDir, @NotNull VirtualFile importedFile) {
        VirtualFile commonAncestor = VfsUtilCore.getCommonAncestor(hostFileDir, importedFile);
        if (commonAncestor == null) return null;

        final StringBuilder buffer = new StringBuilder();
        VirtualFile dir = hostFileDir;
        while (!commonAncestor.equals(dir)) {
            buffer.append("../");
            dir = dir.getParent();
            // Reaching the root without meeting the ancestor means no relative path can be built.
            if (dir == null) return null;
        }
        buffer.append(VfsUtilCore.getRelativePath(importedFile, commonAncestor, '/'));
        return buffer.toString();
    }

    /**
     * Separators are normalised to '/' before lookup, and a file that is found but no longer valid
     * counts as unresolved.
     */
    @Nullable
    private static VirtualFile resolveImport(@NotNull VirtualFile hostFile, @NotNull String importUri) {
        final String systemIndependentImportUri = FileUtil.toSystemIndependentName(importUri);
        final VirtualFile importedFile = findFile(hostFile, systemIndependentImportUri);
        if (importedFile != null && importedFile.isValid()) {
            return importedFile;
        }

        final String partialImportUri = createPartialImportUri(systemIndependentImportUri);
        final VirtualFile partialImportedFile = findFile(hostFile, partialImportUri);
        if (partialImportedFile != null && partialImportedFile.isValid()) {
            return partialImportedFile;
        }

        return null;
    }

    /**
     * Absolute URIs are looked up in the host file's own file system, and relative ones from the
     * host file's directory.
     */
    @Nullable
    private static VirtualFile findFile(@NotNull VirtualFile hostFile, @NotNull String systemIndependentImportUri) {
        if (FileUtil.isAbsolutePlatformIndependent(systemIndependentImportUri)) {
            return hostFile.getFileSystem().findFileByPath(systemIndependentImportUri);
        } else {
            final VirtualFile hostFileDir = hostFile.getParent();
            if (hostFileDir == null) return null;
            return hostFileDir.findFileByRelativePath(systemIndependentImportUri);
        }
    }

    // Partials are named with a leading underscore in front of the file's base name
    private static String createPartialImportUri(@NotNull String systemIndependentImportUri) {
        // For example, "lib/mixins.scss" becomes "lib/_mixins.scss" and "mixins.scss" becomes
        // "_mixins.scss".
        int pos = systemIndependentImportUri.lastIndexOf('/');
        if (pos == -1) {
            return "_" + systemIndependentImportUri;
        } else {
            final String baseName = systemIndependentImportUri.substring(pos + 1);
            final String dirName = systemIndependentImportUri.substring(0, pos);
            return dirName + "/_" + baseName;
        }
    }

}
