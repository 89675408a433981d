/*
 * Runs the download paths of MonteCarloSimulation against QuoteServer, a local HTTP server serving
 * a temporary quotes folder. Before each test it writes the shared 16-day price file as TST.csv
 * and routes the JVM's HTTP traffic through the server via the proxy properties; after each test
 * it clears them and stops the server, so no other test is redirected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/** The jobs that download, run against the quote service's stand-in in stubs/. */
public class QuoteServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	HttpServer server;
	File out;

	@Before
	public void startStandIn() throws Exception {
		File quotes = tmp.newFolder("quotes");
		Files.write(new File(quotes, "TST.csv").toPath(), MonteCarloSimulationTest.prices().getBytes());
		out = tmp.newFolder("out");
		// Port 0 lets the server take any free port, which is read back from its address for the
		// proxy setting.
		server = QuoteServer.start(0, quotes);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopStandIn() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	@Test
	public void mainWritesTheVarWorkbook() throws Exception {
		MonteCarloSimulation.main(new String[] { "TST", out.getPath() });
		MonteCarloSimulationTest.assertVarSheet(MonteCarloSimulationTest.workbookFor(out, "TST"));
	}

	@Test
	public void downloadSavesTheServedLines() throws Exception {
		String saved = new MonteCarloSimulation().getFileFromURL("TST", out.getPath());
		// The whole file comes back, so the requested date range must cover all 16 days.
		assertEquals(out.getPath() + "/MonteCarlo_OutputFile_TST.csv", saved);
		assertEquals(MonteCarloSimulationTest.prices(), new String(Files.readAllBytes(new File(saved).toPath())));
	}

	@Test
	public void unknownTickerIsNotDownloaded() throws Exception {
		String printed = MonteCarloSimulationTest.printedByMain("NONE", out.getPath());
		assertTrue(printed.contains("The file could not be downloaded"));
		assertFalse(MonteCarloSimulationTest.workbookFor(out, "NONE").exists());
	}
}
