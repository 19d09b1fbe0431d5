package com.melrodor.verdi.util;

import java.util.Properties;

/**
 * Verdi settings: the keys of RDFConsts read from a .properties file, plus the values the
 * evaluator puts in at run time such as rdf.writer.dir.path.
 */
public class Configuration extends Properties {

    private static final long serialVersionUID = 1L;
}
