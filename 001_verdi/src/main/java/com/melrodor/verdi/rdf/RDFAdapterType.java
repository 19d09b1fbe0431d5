/*
 * Turns the rdf.type configuration value into the adapter kind that RDFAdapterFactory builds,
 * matching each constant's name without regard to case.
 */
package com.melrodor.verdi.rdf;

/**
 * Enum of valid factory types the RDFAdapterFactory can return
 */
public enum RDFAdapterType {

    JENA("JENA"),
    RDF4J("RDF4J"),
    JENAInMemory("JENAInMemory");


    private String type;

    public String getType() {
        return type;
    }

    public static RDFAdapterType fromString(String strType) {

        for (RDFAdapterType t : RDFAdapterType.values()) {
            if (t.type.equalsIgnoreCase(strType)) {
                return t;
            }
        }
        // Any other value, including null, lands here, so a bad rdf.type stops evaluation before
        // an adapter is made.
        throw new IllegalArgumentException("No RDFAdapterType with value " + strType + "found");
    }

    RDFAdapterType(String type) {
        this.type = type;
    }
}
