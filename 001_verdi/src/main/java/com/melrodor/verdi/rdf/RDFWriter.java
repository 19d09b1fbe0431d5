/*
 * Base for writers that save query results as TSV, CSV or JSON, with helpers that make a per-run
 * output directory named after the adapter type and the current time in seconds.
 */
package com.melrodor.verdi.rdf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RDFWriter {

    private static final Logger logger = LoggerFactory.getLogger(RDFWriter.class);

    public abstract void writeTSV(Path path);

    public abstract void writeCSV(Path path);

    public abstract void writeJSON(Path path);

    public static Path createOutputDirectory(RDFAdapterType type, String writerPath) {

        long epoch = (System.currentTimeMillis() / 1000);

        // For writerPath "results/", type JENA and an epoch of 1000, this gives results/JENA-1000.
        File dir = new File(writerPath + type + "-" + String.valueOf(epoch));
        dir.mkdirs();

        return dir.toPath();
    }


    @Deprecated
    public static Path createOutputDirectory(RDFAdapterType type, String writerPath, boolean deleteResults) {

        Path path = null;

        try {

            // Removes the whole writerPath tree, not only earlier run directories, before the new
            // one is made.
            if (deleteResults) {
                FileUtils.deleteDirectory(new File(writerPath));
            }

            long epoch = (System.currentTimeMillis() / 1000);

            File dir = new File(writerPath + type + "-" + String.valueOf(epoch));
            dir.mkdirs();
            path = dir.toPath();

        } catch (IOException e) {
            // The error is only logged, so the caller receives null instead of a path.
            logger.error("IOException thrown: " + e.getMessage());
        }

        return path;
    }
}
