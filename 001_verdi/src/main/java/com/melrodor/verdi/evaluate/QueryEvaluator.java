package com.melrodor.verdi.evaluate;

import com.melrodor.verdi.rdf.RDFAdapter;
import com.melrodor.verdi.rdf.RDFAdapterFactory;
import com.melrodor.verdi.rdf.RDFAdapterType;
import com.melrodor.verdi.rdf.RDFWriter;
import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;
import com.melrodor.verdi.sparql.SPARQLExecution;
import com.melrodor.verdi.sparql.SPARQLQuery;
import com.melrodor.verdi.util.Configuration;
import com.melrodor.verdi.util.ConfigurationLoader;
import com.melrodor.verdi.util.QueryFileLoader;
import com.melrodor.verdi.util.TablePrinter;
import com.melrodor.verdi.util.TimeUtils;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import picocli.CommandLine;

import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_TYPE;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_WRITER_DIR_PATH;
import static com.melrodor.verdi.rdf.RDFConsts.CFG_RDF_WRITER_ENABLED;
import static com.melrodor.verdi.rdf.RDFConsts.TIME_FORMAT;
import static com.melrodor.verdi.rdf.RDFConsts.WRITER_PATH;

/**
 * <p>The QueryEvaluator class allows users to conveniently evaluate a set of SPARQL queries
 * against an RDFAdapter while specifying a configuration, the queries directory path, and a write path.
 * For convenience, the QueryEvaluator provides methods to optionally execute the SPARQL evaluation in parallel
 * with multiple threads.</p>
 *
 * <p>Options: --config=/absolute/path/file.properties --queries=/absolute/path/queries/ --output=/absolute/path/results/</p>
 */
@CommandLine.Command(name = "QueryEvaluator",
        header = "%n@|green SPARQL Evaluation|@",
        description = "Executes SPARQL Evaluation")
public class QueryEvaluator implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(QueryEvaluator.class);

    @CommandLine.Option(names = {"-p", "--parallel"}, description = "Performs evaluation in parallel using multiple threads. This is currently hardcoded to two threads")
    boolean isParallel;

    @CommandLine.Option(names = {"-c", "--config"}, required = true, description = "Absolute path of valid SPARQL evaluation configuration file")
    String configPath;

    @CommandLine.Option(names = {"-q", "--queries"}, required = true, description = "Absolute path of directory containing valid SPARQL queries to be executed")
    String queriesPath;

    @CommandLine.Option(names = {"-o", "--output"}, defaultValue = WRITER_PATH, description = "Absolute path of directory to generate results if writer is enabled in the SPARQL evaluation configuration file")
    String writerPath;

    /**
     * Executes a Verdi SPARQL Evaluation
     */
    @Override
    public void run() {

        if (isParallel) {
            evaluateParallel(configPath, queriesPath, writerPath);
        } else {
            evaluate(configPath, queriesPath, writerPath);
        }
    }

    /**
     * Verdi Main method, options are:
     * --config=/absolute/path/file.properties --queries=/absolute/path/queries/ --output=/absolute/path/results/
     *
     * @param args verdi configuration file, sparql query directory, results output path (optional)
     */
    public static void main(String[] args) {

        // Picocli fills the annotated option fields from args and then calls run(); usage and
        // parse errors are printed to System.err.
        CommandLine.run(new QueryEvaluator(), System.err, args);
    }

    /**
     * Verdi evaluate method for RDFAdapter in a single thread
     *
     * @param configPath  verdi configuration file path
     * @param queriesPath queries directory path
     * @param writerPath  results output directory path
     */
    private static void evaluate(String configPath, String queriesPath, String writerPath) {

        RDFAdapter adapter = null;

        try {
            List<Path> paths = QueryFileLoader.getQueryPathList(queriesPath);
            List<SPARQLQuery> queries = QueryFileLoader.getSPARQLQueryList(paths);
            List<SPARQLExecution> executions = new ArrayList<>();

            Configuration config = ConfigurationLoader.loadRDFConfig(configPath);
            // An unrecognized or missing rdf.type fails here with IllegalArgumentException, before
            // any adapter is opened.
            RDFAdapterType type = RDFAdapterType.fromString(config.getProperty(CFG_RDF_TYPE));

            // Boolean.parseBoolean yields false for a missing value or anything other than "true"
            // in any case, so the writer is off by default.
            if (Boolean.parseBoolean(config.getProperty(CFG_RDF_WRITER_ENABLED))) {
                // The output directory must be put into config before the adapter is built,
                // because the RDFAdapter constructor reads CFG_RDF_WRITER_DIR_PATH when the writer
                // is enabled.
                Path outPath = RDFWriter.createOutputDirectory(type, writerPath);
                config.put(CFG_RDF_WRITER_DIR_PATH, outPath.toString());
            }

            // The factory returns an adapter that is already connected, so a connection failure
            // surfaces here as RDFConnectionException.
            adapter = RDFAdapterFactory.getRDFAdapter(type, config);

            TablePrinter.printTableHeader(type);

            // In this mode the timing covers only query execution, not file loading or connecting.
            long start = TimeUtils.now();

            for (SPARQLQuery q : queries) {
                executions.add(adapter.execute(q));
            }

            long end = TimeUtils.now();

            TablePrinter.printTableFooter(start, end, TIME_FORMAT);

        } catch (IOException e) {
            logger.error("IOException thrown: " + e.getMessage());

        } catch (RDFConnectionException e) {
            logger.error(" RDFConnectionException thrown: " + e.getMessage());

        } finally {
            if (adapter != null) {
                adapter.close();
            }
        }
    }

    /**
     * Verdi evaluate method for RDFAdapter in multiple threads
     *
     * @param configPath  verdi configuration file path
     * @param queriesPath queries directory path
     * @param writerPath  results output directory path
     */
    private static void evaluateParallel(String configPath, String queriesPath, String writerPath) {

        // The pool is fixed at two threads, as the --parallel option describes.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        // The completion service hands back futures in the order the tasks finish, not the order
        // they were submitted.
        CompletionService<SPARQLExecution> compService = new ExecutorCompletionService<SPARQLExecution>(executor);
        List<Future<SPARQLExecution>> results = new ArrayList<>();
        List<RDFAdapter> adapters = Collections.synchronizedList(new ArrayList<>());

        try {
            List<Path> paths = QueryFileLoader.getQueryPathList(queriesPath);
            List<SPARQLQuery> queries = QueryFileLoader.getSPARQLQueryList(paths);

            Configuration config = ConfigurationLoader.loadRDFConfig(configPath);
            RDFAdapterType type = RDFAdapterType.fromString(config.getProperty(CFG_RDF_TYPE));

            if (Boolean.parseBoolean(config.getProperty(CFG_RDF_WRITER_ENABLED))) {
                Path outPath = RDFWriter.createOutputDirectory(type, writerPath);
                config.put(CFG_RDF_WRITER_DIR_PATH, outPath.toString());
            }

            TablePrinter.printTableHeader(type);

            // Unlike the single-thread path, this timing includes creating and connecting an
            // adapter inside every task.
            long start = TimeUtils.now();

            for (SPARQLQuery query : queries) {

                // Each task builds and connects its own adapter from the shared config, so no
                // adapter is shared between threads; config is fully set up before the first
                // submit.
                Future<SPARQLExecution> result = compService.submit(() -> {
                    RDFAdapter adapter = RDFAdapterFactory.getRDFAdapter(type, config);
                    adapters.add(adapter);
                    return adapter.execute(query);
                });
                results.add(result);
            }

            // Taking one future per submitted task blocks until every task has finished, so the
            // end time covers all of them. get() rethrows a task failure as ExecutionException,
            // which skips the footer.
            for (int i = 0; i < results.size(); i++) {
                Future<SPARQLExecution> future = compService.take();
                logger.debug(future.get().getSparqlQuery().getQueryName() + " thread finished");
            }

            // Queued tasks still run, but no new ones are accepted; the second call in finally has
            // no further effect.
            executor.shutdown();

            long end = TimeUtils.now();

            TablePrinter.printTableFooter(start, end, TIME_FORMAT);

            // The adapters are closed only once every task is done, as JENA tasks share one TDB
            // store and closing it releases it for all of them.
            adapters.forEach(RDFAdapter::close);

        } catch (IOException e) {
            logger.error("Caught IOException: " + e.getMessage());
        } catch (InterruptedException e) {
            logger.error("Caught InterruptedException: " + e.getMessage());
        } catch (ExecutionException e) {
            logger.error("Caught ExecutionException: " + e.getMessage());
        } finally {
            // worker threads are non-daemon; without shutdown a failed run keeps the JVM alive
            executor.shutdown();
        }
    }
}
