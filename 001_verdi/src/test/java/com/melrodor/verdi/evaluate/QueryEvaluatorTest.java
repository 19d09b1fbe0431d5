/*
 * Runs the evaluator end to end through its command-line main against a Jena TDB store, in-memory
 * Jena and a SPARQL endpoint served by an embedded Fuseki server, each set up by a properties file
 * in a temporary folder. Standard output and error are swapped for buffers around every test.
 * evaluate builds the arguments and clears the output buffer, and evaluateWriting first appends
 * the writer keys. assertTable and assertResultFiles then check the printed counts, the written
 * files and that no result file is left open.
 */
package com.melrodor.verdi.evaluate;

import com.melrodor.verdi.rdf.exceptions.RDFConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import org.apache.jena.fuseki.main.FusekiServer;
import org.apache.jena.query.Dataset;
import org.apache.jena.query.DatasetFactory;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.tdb.TDB;
import org.apache.jena.tdb.TDBFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import picocli.CommandLine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs QueryEvaluator.main on the example data and queries and reads the table it prints and the
 * files it writes.
 */
public class QueryEvaluatorTest {

    /**
     * Resolved against the working directory, so the tests expect to run from the module folder
     * with the example folder beside it.
     */
    private static final String DATA = Paths.get("../example/data.ttl").toAbsolutePath().toString();
    private static final String QUERIES = Paths.get("../example/queries").toAbsolutePath().toString();

    /**
     * Gives each test fresh folders for stores, configs and result files, which JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream stdout;
    private PrintStream stderr;

    /**
     * Keeps the original streams so restoreOutput can put them back; otherwise later tests would
     * print into this test's buffers.
     */
    @Before
    public void captureOutput() {
        stdout = System.out;
        stderr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreOutput() {
        System.setOut(stdout);
        System.setErr(stderr);
    }

    @Test
    public void evaluatesJenaTdb() throws IOException {
        // Builds a TDB store from the example data; sync writes it to disk and release closes it
        // so the evaluator opens the folder on its own.
        File tdb = tmp.newFolder("tdb");
        Dataset dataset = TDBFactory.createDataset(tdb.getPath());
        RDFDataMgr.read(dataset.getDefaultModel(), DATA);
        TDB.sync(dataset);
        TDBFactory.release(dataset);

        String config = config("rdf.type=JENA", "jena.tdb.dir=" + tdb, "jena.tdb.query.timeout.ms=10000");
        evaluate(config);
        assertTable("JENA");

        // With -p every task opens the store; all must be released by the end of the run.
        evaluate(config, "-p");
        assertTable("JENA");
        // The lock file must be gone once the parallel run has finished.
        assertFalse(new File(tdb, "tdb.lock").exists());
    }

    @Test
    public void evaluatesInMemoryInParallel() throws IOException {
        evaluate(inMemoryConfig(), "-p");

        assertTable("JENAInMemory");
    }

    @Test
    public void writesEachResultFormatWithJena() throws IOException {
        for (String type : new String[] {"csv", "tsv", "json"}) {
            Path dir = evaluateWriting(type, inMemoryConfig());
            assertTable("JENAInMemory");
            assertResultFiles(dir, "JENAInMemory-", type);
        }
    }

    @Test
    public void evaluatesAndWritesOnSparqlEndpoint() throws IOException {
        // Fuseki serves the example data at /example on a free port, which the config addresses as
        // server URL plus repository id example.
        int port = freePort();
        Dataset dataset = DatasetFactory.create(RDFDataMgr.loadModel(DATA));
        FusekiServer server = FusekiServer.create().port(port).add("/example", dataset).build().start();
        try {
            for (String type : new String[] {"csv", "tsv", "json"}) {
                Path dir = evaluateWriting(type, config("rdf.type=RDF4J",
                        "rdf4j.server=http://localhost:" + port + "/", "rdf4j.repo.id=example"));
                assertTable("RDF4J");
                assertResultFiles(dir, "RDF4J-", type);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void logsUnreachableStoresAndPrintsNoRows() throws IOException {
        int port = freePort();
        // No server listens on the fresh port and the empty folder holds no store, so both runs
        // fail to connect; err is never reset and keeps both logged messages.
        evaluate(config("rdf.type=RDF4J", "rdf4j.server=http://localhost:" + port + "/", "rdf4j.repo.id=none"));
        evaluate(config("rdf.type=JENA", "jena.tdb.dir=" + tmp.newFolder("empty"), "jena.tdb.query.timeout.ms=0"));

        assertFalse(out.toString().contains("| persons"));
        String log = err.toString();
        assertTrue(log, log.contains("RDFConnectionException thrown: An error occurred establishing a connection"));
        assertTrue(log, log.contains("RDFConnectionException thrown: Attempted to connect to empty TDB"));
    }

    @Test
    public void refusesUnknownTypesAndMissingConfig() throws IOException {
        assertIllegalArgument(config("rdf.type=VIRTUOSO"));
        assertIllegalArgument(config("rdf.type=JENAInMemory", "jena.tdb.ttl.file=" + DATA,
                "jena.tdb.query.timeout.ms=0", "rdf.writer.enabled=true", "rdf.writer.type=xml"));

        // Without -c, picocli reports the missing option and prints the usage on the error stream.
        QueryEvaluator.main(new String[] {"-q", QUERIES});
        assertTrue(err.toString().contains("Missing required option: '--config=<configPath>'"));
        assertTrue(err.toString().contains("Usage: QueryEvaluator"));
    }

    /**
     * picocli wraps an exception thrown while the command runs in an ExecutionException, so the
     * test checks its cause.
     */
    private void assertIllegalArgument(String config) {
        try {
            evaluate(config);
            fail("expected IllegalArgumentException");
        } catch (CommandLine.ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed again before the
     * number is used.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private String inMemoryConfig() throws IOException {
        return config("rdf.type=JENAInMemory", "jena.tdb.ttl.file=" + DATA, "jena.tdb.query.timeout.ms=10000");
    }

    private String config(String... lines) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * The config and example queries come first and the options follow, e.g. evaluate(cfg, "-p")
     * passes {-c, cfg, -q, QUERIES, -p}.
     */
    private void evaluate(String config, String... options) {
        out.reset();
        String[] args = {"-c", config, "-q", QUERIES};
        String[] all = new String[args.length + options.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        QueryEvaluator.main(all);
    }

    private Path evaluateWriting(String type, String config) throws IOException {
        File dir = tmp.newFolder();
        // The leading line break keeps the appended keys off the config's last line; each caller
        // passes a fresh config, so nothing is appended twice.
        Files.write(Paths.get(config), ("\nrdf.writer.enabled=true\nrdf.writer.type=" + type).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        // Each call writes into its own new folder, so assertResultFiles can expect exactly one
        // run in it.
        evaluate(config, "-o", dir.getPath() + "/");
        return dir.toPath();
    }

    /** The example holds 3 foaf:knows edges, 4 names and 3 persons. */
    private void assertTable(String type) {
        String table = out.toString();
        assertTrue(table, table.contains("| RDF Adapter: " + type + " "));
        // (?s) lets .* cross line breaks; the query name, padded by spaces, must be followed by
        // the count in the result column.
        assertTrue(table, table.matches("(?s).*\\| knows +\\| 3 +\\|.*"));
        assertTrue(table, table.matches("(?s).*\\| names +\\| 4 +\\|.*"));
        assertTrue(table, table.matches("(?s).*\\| persons +\\| 3 +\\|.*"));
        assertTrue(table, table.contains("| Total time: "));
    }

    private void assertResultFiles(Path dir, String prefix, String type) throws IOException {
        File[] runs = dir.toFile().listFiles();
        // The run folder name starts with the adapter type, e.g. JENAInMemory-, and must hold as
        // many entries as the rows assertTable checks.
        assertEquals(1, runs.length);
        assertTrue(runs[0].getName().startsWith(prefix));
        String names = new String(Files.readAllBytes(runs[0].toPath().resolve("names." + type)), StandardCharsets.UTF_8);
        for (String name : new String[] {"Alice", "Bob", "Carol", "Acme"}) {
            assertTrue(names, names.contains(name));
        }
        assertEquals(3, runs[0].list().length);
        // Each open descriptor of the JVM appears as a link under /proc/self/fd; none may point
        // into the run folder, so every result file must be closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse("left open", Files.readSymbolicLink(fd.toPath()).startsWith(runs[0].toPath()));
            } catch (NoSuchFileException e) {
                // the descriptor that listed the folder is already closed
            }
        }
    }
}
