package com.melrodor.verdi.util;

import com.melrodor.verdi.sparql.SPARQLQuery;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Loads the SPARQL query files of a directory
 */
public class QueryFileLoader {

    /**
     * Lists the query files of a directory
     *
     * @param dir queries directory path
     * @return the regular files of the directory in name order
     * @throws IOException when the directory cannot be read
     */
    public static List<Path> getQueryPathList(String dir) throws IOException {

        try (Stream<Path> files = Files.list(Paths.get(dir))) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    /**
     * Reads one SPARQLQuery from each file, named by the file name without its extension
     *
     * @param paths query file paths
     * @return the queries in the order of paths
     * @throws IOException when a file cannot be read
     */
    public static List<SPARQLQuery> getSPARQLQueryList(List<Path> paths) throws IOException {

        List<SPARQLQuery> queries = new ArrayList<>();

        for (Path path : paths) {
            String fileName = path.getFileName().toString();
            int dot = fileName.lastIndexOf('.');
            String name = dot > 0 ? fileName.substring(0, dot) : fileName;
            queries.add(new SPARQLQuery(name, new String(Files.readAllBytes(path), StandardCharsets.UTF_8)));
        }
        return queries;
    }
}
