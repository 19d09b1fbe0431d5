package com.melrodor.verdi.util;

import com.melrodor.verdi.rdf.RDFAdapterType;
import com.melrodor.verdi.sparql.SPARQLExecution;

import static com.melrodor.verdi.rdf.RDFConsts.TIME_FORMAT;

/**
 * Prints the evaluation table on System.out: a header, one row per executed query and a footer
 * with the total time
 */
public class TablePrinter {

    private static final String ROW_FORMAT = "| %-40s | %-15s | %-12s |%n";
    private static final String LINE = "+" + "-".repeat(42) + "+" + "-".repeat(17) + "+" + "-".repeat(14) + "+";

    /**
     * Prints the adapter type and the column names
     *
     * @param type RDFAdapterType the queries run against
     */
    public static void printTableHeader(RDFAdapterType type) {
        System.out.println(LINE + System.lineSeparator()
                + String.format("| %-73s |%n", "RDF Adapter: " + type.getType())
                + LINE + System.lineSeparator()
                + String.format(ROW_FORMAT, "Query", "Result", "Time")
                + LINE);
    }

    /**
     * Prints one row in a single call, so rows from parallel threads do not mix
     *
     * @param execution the executed query with its result and times
     */
    public static void printTableRow(SPARQLExecution execution) {
        System.out.print(String.format(ROW_FORMAT, execution.getSparqlQuery().getQueryName(), execution.getResult(),
                TimeUtils.getElapsedTimeString(execution.getStartTime(), execution.getEndTime(), TIME_FORMAT)));
    }

    /**
     * Prints the total time of the evaluation
     *
     * @param start  start time in milliseconds
     * @param end    end time in milliseconds
     * @param format time pattern, e.g. RDFConsts.TIME_FORMAT
     */
    public static void printTableFooter(long start, long end, String format) {
        System.out.println(LINE + System.lineSeparator()
                + String.format("| %-73s |%n", "Total time: " + TimeUtils.getElapsedTimeString(start, end, format))
                + LINE);
    }
}
