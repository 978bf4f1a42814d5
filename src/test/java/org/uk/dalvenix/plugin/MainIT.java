/*
 * Copies the built target/MCSA.jar into a fresh plugins folder for each test, loads it through
 * Server, and moves time on by calling the scheduler's tick() on the test thread, 20 ticks to a
 * server second. Everything printed to System.out is captured: command replies, plug-in log lines
 * and the request log of StatsSite, which runs in this JVM. Tests assert on that text and on the
 * config.yml the plug-in saves. Results that appear some time after the ticks that cause them are
 * awaited by polling the output, and the 20-second Timeout rule ends any wait that never finishes.
 */
package org.uk.dalvenix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import com.sun.net.httpserver.HttpServer;

import site.StatsSite;

/**
 * Runs target/MCSA.jar in the stand-in server, as a server's operator would, against the stand-in stats site.
 */
public class MainIT {
	/**
	 * Shared by every test: StatsSite serves GET /sources/<name> from its root, so download tests
	 * write their files here.
	 */
	@ClassRule
	public static TemporaryFolder sources = new TemporaryFolder();
	private static HttpServer site;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public Timeout timeout = Timeout.seconds(20);
	/**
	 * The PrintStream set in setUp writes here and output() reads here; out.reset() lets a test
	 * look only at what follows.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	private Server server;
	private JavaPlugin plugin;
	private File dataFolder;

	@BeforeClass
	public static void startSite() throws Exception {
		site = StatsSite.start(sources.getRoot());
	}

	@AfterClass
	public static void stopSite() {
		site.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		File plugins = folder.newFolder("plugins");
		Files.copy(new File("target/MCSA.jar").toPath(), new File(plugins, "MCSA.jar").toPath());
		dataFolder = new File(plugins, "MCSA");
		// Autoflush pushes each println into the buffer at once, so polling output() sees a line
		// as soon as it is written.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(console);
		// Disables the plug-in and cancels its tasks so nothing from this test runs on; a plug-in
		// the test already stopped is skipped by disablePlugin.
		server.dispatch("stop");
	}

	private void load() throws Exception {
		server = new Server();
		server.loadPlugins(dataFolder.getParentFile());
		// Only MCSA.jar is in the plugins folder, so it is the one plug-in at index 0, and
		// loadPlugins has already enabled it.
		plugin = server.getPluginManager().getPlugins().get(0);
	}

	private void start() throws Exception {
		load();
		// Polls every 10 ms until each lib in libs/ is at least as long as its copy in
		// target/classes, so no test runs against a half-written jar; a lib that is never written
		// keeps this loop going until the Timeout rule fails the test.
		for (String lib : new String[] { "httpcore-4.2.3.jar", "httpclient-4.2.3.jar", "commons-logging-1.1.1.jar" })
			while (new File(dataFolder, "libs/" + lib).length() < new File("target/classes/" + lib).length())
				Thread.sleep(10);
	}

	private void startPosting() throws Exception {
		start();
		// Setting the key and then ticking past 200 makes the plug-in post; the message is
		// awaited, not asserted, because the post ends after the ticks return.
		server.dispatch("mcsa secret abc");
		tick(201);
		awaitOutput("Latest statistic data has been posted to MCSA!");
	}

	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++)
			server.getScheduler().tick();
	}

	private String output() {
		return out.toString();
	}

	/**
	 * Has no limit of its own; the Timeout rule ends a wait for text that never comes.
	 */
	private void awaitOutput(String text) throws InterruptedException {
		while (!output().contains(text))
			Thread.sleep(10);
	}

	private ConfigurationSection savedConfig() throws Exception {
		// Reads config.yml from disk without defaults, so it shows only what the plug-in saved; a
		// missing path reads as 0, false or null.
		return new ConfigurationSection(new FileInputStream(new File(dataFolder, "config.yml")), null);
	}

	@Test
	public void enableExtractsTheLibsAndAsksForAKeyAfter200Ticks() throws Exception {
		// After 199 ticks there is no prompt and the 200th tick prints it, so the prompt is due
		// exactly at tick 200.
		start();
		tick(199);
		assertFalse(output().contains("Please register an MCSA account and enter your secret key!"));
		tick(1);
		assertTrue(output().contains("Please register an MCSA account and enter your secret key!"));
	}

	@Test
	public void libsAsAFileDisablesThePlugin() throws Exception {
		dataFolder.mkdir();
		new File(dataFolder, "libs").createNewFile();
		// load, not start: with libs a plain file no lib is extracted, and start would wait for
		// them forever.
		load();
		assertTrue(output().contains("/MCSA/libs already exists and isn't a directory."));
		assertFalse(plugin.isEnabled());
	}

	@Test
	public void aLibMissingAfter200TicksDisablesThePlugin() throws Exception {
		start();
		// Removed after extraction and before tick 200, when the plug-in checks its libs.
		new File(dataFolder, "libs/httpcore-4.2.3.jar").delete();
		tick(200);
		assertTrue(output().contains("Couldn't find lib: httpcore-4.2.3.jar"));
		assertFalse(plugin.isEnabled());
	}

	@Test
	public void blockBreaksAndPlacesAreCountedPerTypeAndPlayer() throws Exception {
		start();
		// Example: two breaks of type 1 by Alice and one place of type 4 by Bob give break 2,
		// breaks.1 2, place 1 and places.4 1 in the server totals, and the same counts per player
		// under playerstats.<name>.
		server.dispatch("break Alice 1");
		server.dispatch("break Alice 1");
		server.dispatch("place Bob 4");
		ConfigurationSection config = savedConfig();
		assertEquals(2, config.getInt("stats.blocks.break"));
		assertEquals(2, config.getInt("stats.blocks.breaks.1"));
		assertEquals(1, config.getInt("stats.blocks.place"));
		assertEquals(1, config.getInt("stats.blocks.places.4"));
		assertEquals(2, config.getInt("playerstats.Alice.blocks.break"));
		assertEquals(2, config.getInt("playerstats.Alice.blocks.breaks.1"));
		assertEquals(1, config.getInt("playerstats.Bob.blocks.places.4"));
	}

	@Test
	public void aCancelledEventCountsNothing() throws Exception {
		start();
		// Built and called directly so it can be cancelled before any listener sees it; the
		// in-memory config is read because nothing need have been saved.
		BlockBreakEvent event = new BlockBreakEvent(new Block(1), new Player("Alice"));
		event.setCancelled(true);
		server.getPluginManager().callEvent(event);
		assertEquals(0, plugin.getConfig().getInt("stats.blocks.break"));
		assertEquals(0, plugin.getConfig().getInt("playerstats.Alice.blocks.break"));
	}

	@Test
	public void debugFlipsAndIsSaved() throws Exception {
		start();
		// Each call flips settings.debug and saves it: false to true here, back to false below.
		server.dispatch("mcsa debug");
		assertTrue(output().contains("Debug mode has been set to 'true'."));
		assertTrue(savedConfig().getBoolean("settings.debug"));
		server.dispatch("mcsa debug");
		assertTrue(output().contains("Debug mode has been set to 'false'."));
		assertFalse(savedConfig().getBoolean("settings.debug"));
	}

	@Test
	public void aSenderWhoIsNotAnOperatorChangesNothing() throws Exception {
		start();
		// CommandSender(false) is not an operator, so the debug flag and the key must stay at
		// false and 'none'.
		server.dispatchCommand(new CommandSender(false), "mcsa debug");
		server.dispatchCommand(new CommandSender(false), "mcsa secret abc");
		assertFalse(plugin.getConfig().getBoolean("settings.debug"));
		assertEquals("none", plugin.getConfig().getString("settings.secret-key"));
	}

	@Test
	public void secretIsSavedAndTheReloadStartsPosting() throws Exception {
		startPosting();
		assertTrue(output().contains("Your secret key has been changed!"));
		assertEquals("abc", savedConfig().getString("settings.secret-key"));
		assertFalse(output().contains("Please register an MCSA account"));
	}

	@Test
	public void postingSendsEachNonZeroCountThenResetsIt() throws Exception {
		start();
		server.dispatch("break Alice 1");
		server.dispatch("break Alice 1");
		server.dispatch("place Bob 4");
		server.dispatch("mcsa secret abc");
		tick(201);
		awaitOutput("Latest statistic data has been posted to MCSA!");
		// Each POST line is the site's log: method, Host header with path, then the decoded form
		// fields; only counts that are not zero are sent.
		assertTrue(output().contains("POST server.stats.example/api area=server-stats type=blocks bp=breaks data=1 amount=2 key=abc"));
		assertTrue(output().contains("POST server.stats.example/api area=server-stats type=blocks bp=places data=4 amount=1 key=abc"));
		assertTrue(output().contains("POST server.stats.example/api area=player-stats type=blocks bp=breaks player=Alice data=1 amount=2 key=abc"));
		assertTrue(output().contains("POST server.stats.example/api area=player-stats type=blocks bp=places player=Bob data=4 amount=1 key=abc"));
		// The site's reply body repeats the fields; this checks that they also appear on a line of
		// their own, which the site's log line never does.
		assertTrue(output().contains("\narea=player-stats type=blocks bp=places player=Bob data=4 amount=1 key=abc\n"));
		assertEquals(0, savedConfig().getInt("stats.blocks.breaks.1"));
		assertEquals(0, savedConfig().getInt("playerstats.Bob.blocks.places.4"));
		out.reset();
		// 600 ticks are 30 seconds; with every count now 0, the next post sends no request.
		tick(600);
		awaitOutput("Latest statistic data has been posted to MCSA!");
		assertFalse(output().contains("POST "));
	}

	@Test
	public void aBreakWhileAPostIsSentIsNotLostByTheReset() throws Exception {
		start();
		server.dispatch("break Alice 1");
		server.dispatch("mcsa secret abc");
		Thread[] breaker = new Thread[1];
		// A context on /api is more specific than the site's /, so it takes the plug-in's API
		// requests until removed. On the first request it breaks a block from another thread while
		// the post is still open, waits up to 200 ms, then answers 200 with no body. The
		// one-element array lets the lambda keep the thread.
		site.createContext("/api", exchange -> {
			if (breaker[0] == null) {
				breaker[0] = new Thread(() -> server.dispatch("break Alice 1"));
				breaker[0].start();
				try {
					breaker[0].join(200);
				} catch (InterruptedException e) {
				}
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		try {
			tick(201);
			awaitOutput("Latest statistic data has been posted to MCSA!");
			// Makes sure the second break has finished before the counts are read.
			breaker[0].join();
		} finally {
			site.removeContext("/api");
		}
		// The first break was sent and reset; the one made during the post must survive the reset
		// as 1.
		assertEquals(1, savedConfig().getInt("stats.blocks.breaks.1"));
		assertEquals(1, savedConfig().getInt("playerstats.Alice.blocks.breaks.1"));
	}

	@Test
	public void delaySetsThePostingPeriod() throws Exception {
		startPosting();
		out.reset();
		// 5 seconds is a period of 100 ticks.
		server.dispatch("mcsa delay 5");
		assertTrue(output().contains("The delay has been set to '5' seconds."));
		assertEquals(5, savedConfig().getInt("settings.delay"));
		tick(201);
		awaitOutput("Latest statistic data has been posted to MCSA!");
		out.reset();
		// Checks the spacing after a post: none after 99 ticks, one on the 100th.
		tick(99);
		// Gives any post started by those ticks time to print before asserting that none did.
		Thread.sleep(200);
		assertFalse(output().contains("Latest statistic data has been posted to MCSA!"));
		tick(1);
		awaitOutput("Latest statistic data has been posted to MCSA!");
		server.dispatch("mcsa delay abc");
		assertTrue(output().contains("You need to enter a number value in seconds."));
		assertEquals(5, plugin.getConfig().getInt("settings.delay"));
	}

	@Test
	public void dataFetchPostsTheBlockIdOnlyWhenGiven() throws Exception {
		startPosting();
		// DataFETCH is in the jar, so it is loaded through the plug-in's class loader and called
		// by reflection; its constructor takes the plug-in's own class.
		Class<?> fetch = plugin.getClass().getClassLoader().loadClass("org.uk.dalvenix.plugin.http.DataFETCH");
		Object data = fetch.getConstructor(plugin.getClass()).newInstance(plugin);
		fetch.getMethod("sendBlockStatisticData", String.class, int.class, String.class).invoke(data, "blocks", 3, "1");
		fetch.getMethod("sendStatisticData", String.class, int.class).invoke(data, "blocks", 3);
		// The block-id field appears only in the call that passes one, and both requests go to
		// stats.example, not server.stats.example.
		assertTrue(output().contains("POST stats.example/api data-type=blocks amount=3 block-id=1 server-key=abc"));
		assertTrue(output().contains("POST stats.example/api data-type=blocks amount=3 server-key=abc"));
	}

	@Test
	public void downloadFileFetchesFromTheSiteIntoTheFolder() throws Exception {
		Files.write(new File(sources.getRoot(), "a.txt").toPath(), "data".getBytes());
		start();
		// Fetches /sources/a.txt into the folder, creating it first; a target that exists as a
		// plain file is refused and the plug-in is disabled.
		Method download = plugin.getClass().getMethod("downloadFile", String.class, File.class);
		File downloads = new File(folder.getRoot(), "downloads");
		download.invoke(plugin, "a.txt", downloads);
		assertTrue(output().contains("Could not find 'downloads' Folder... Creating it for you."));
		assertTrue(output().contains("Downloaded 'a.txt'"));
		assertEquals("data", new String(Files.readAllBytes(new File(downloads, "a.txt").toPath())));
		download.invoke(plugin, "a.txt", folder.newFile("plain"));
		assertTrue(output().contains("Could not download 'a.txt' as 'plain' does not exist!"));
		assertFalse(plugin.isEnabled());
	}

	@Test
	public void stopCancelsThePluginsTasks() throws Exception {
		start();
		// dispatch returns false for stop; with the plug-in's tasks cancelled, 300 ticks, past the
		// 200 at which the prompt would print, print nothing.
		assertFalse(server.dispatch("stop"));
		assertFalse(plugin.isEnabled());
		tick(300);
		assertFalse(output().contains("Please register an MCSA account"));
	}
}
