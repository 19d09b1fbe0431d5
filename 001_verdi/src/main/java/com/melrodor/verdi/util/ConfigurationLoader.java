package com.melrodor.verdi.util;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Reads a verdi configuration from a .properties file
 */
public class ConfigurationLoader {

    /**
     * Loads the configuration file at path
     *
     * @param path path of a .properties file
     * @return the configuration read from the file
     * @throws IOException when the file cannot be read
     */
    public static Configuration loadRDFConfig(String path) throws IOException {

        Configuration config = new Configuration();

        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            config.load(reader);
        }
        return config;
    }
}
