/*
 * Describes one file found by a sync: its storage source code, unprefixed name, modification time
 * and an optional alias holding the original filename.
 */
package com.prilevio.guitarpro.storage;

/* name, storage source and modification date of a score file */
public class FileMetaData {
    private final int source;
    private final String name;
    private final Long lastModified;
    private String alias;

    public FileMetaData(int source, String name, Long lastModified) {
        this.source = source;
        this.name = name;
        this.lastModified = lastModified;
    }

    public String getName() {
        // Prefixes the name with its source, so it compares equal to stored entity filenames.
        return AnnotationFileDataSource.fileDataSourcePrefix(source) + name;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
