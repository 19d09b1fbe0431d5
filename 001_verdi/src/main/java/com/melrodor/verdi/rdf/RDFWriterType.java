/*
 * Lists result file formats with their file extensions; fromString matches constant names without
 * regard to case, so "csv" picks CSV and unknown values throw IllegalArgumentException.
 */
package com.melrodor.verdi.rdf;

public enum RDFWriterType {

    TSV(".tsv"),
    CSV(".csv"),
    JSON(".json");

    private String ext;

    public String getExt() {
        return ext;
    }

    public static RDFWriterType fromString(String type) {

        for (RDFWriterType t : RDFWriterType.values()) {
            if (t.toString().equalsIgnoreCase(type)) {
                return t;
            }
        }
        throw new IllegalArgumentException("No RDFWriterType of type: " + type + " found");
    }

    RDFWriterType(String ext) {
        this.ext = ext;
    }
}
