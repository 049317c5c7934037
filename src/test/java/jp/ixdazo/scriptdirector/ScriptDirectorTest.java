/*
 * Runs ScriptDirector synchronously on the test thread with a Recorder in place of the window,
 * writing log.txt and result.csv in a temporary folder. It then checks the csv rows, the recorded
 * output lines and the exit codes. Scenario lines here are a scene number, three letter fields, a
 * command and a comment, with "D" lines naming data files. Exit receives 0 when the run finishes
 * and 1 when it stops.
 */
package jp.ixdazo.scriptdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * コマンドラインの実行（main と同じ ScriptDirector.run）を、出力と終了を記録するインターフェースで確かめる。
 */
public class ScriptDirectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** println・pause・exit を記録するインターフェース */
	static class Recorder implements ScriptDirectorInterface {
		final List<String> lines = new ArrayList<String>();
		final List<Integer> exits = new ArrayList<Integer>();
		int pauses = 0;
		/**
		 * A no-op by default; a test replaces it to act while the run is paused, for example by
		 * creating the flag directory.
		 */
		Runnable onPause = () -> {};

		public void println(String string) {
			lines.add(string);
		}

		public void pause() {
			pauses++;
			onPause.run();
		}

		public void exit(int exitNumber) {
			exits.add(exitNumber);
		}

		public void updateExecuteInformation(String comment, String line) {
		}
	}

	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/** log.txt と result.csv を出力して実行し、csv の行を返す */
	private List<String> run(Recorder recorder, File scenario) throws IOException {
		File csv = new File(folder.getRoot(), "result.csv");
		new ScriptDirector(recorder, scenario.getPath(), new File(folder.getRoot(), "log.txt").getPath(),
				csv.getPath()).run();
		return Files.readAllLines(csv.toPath());
	}

	@Test
	public void runsScenesPerDataRowAndWritesCsv() throws IOException {
		File data = write("data.csv", "alpha,1\nbeta,2\n");
		File scenario = write("scenario.txt", "D,1," + data.getPath() + "\n"
				+ "0,C,S,S,echo start,start\n"
				+ "1,C,C,C,echo name=%1 num=%2,show\n"
				+ "1,C,C,C,test %2 = 1,check\n");
		Recorder recorder = new Recorder();
		List<String> csv = run(recorder, scenario);

		// The csv has one row per scene: the comment, then o or x for each run. A header row
		// holding the data values comes before the data-bound scenes. "test %2 = 1" passes for
		// alpha (1) and fails for beta (2), giving "check,o,x".
		assertEquals(Arrays.asList("start,o", ",alpha,beta", "show,o,o", "check,o,x"), csv);
		assertTrue(recorder.lines.contains("name=beta num=2"));
		assertEquals(Arrays.asList(0), recorder.exits);
	}

	@Test(timeout = 20000)
	public void retryRunsTheSceneAgainAfterPause() throws IOException {
		File flag = new File(folder.getRoot(), "flag");
		// The first run fails because the flag does not exist yet. R leads to one pause, during
		// which onPause creates the flag, and the rerun succeeds, leaving a single "o".
		File scenario = write("scenario.txt", "0,C,R,C,test -e " + flag.getPath() + ",retry step\n");
		Recorder recorder = new Recorder();
		recorder.onPause = () -> assertTrue(flag.mkdir());
		List<String> csv = run(recorder, scenario);

		assertEquals(1, recorder.pauses);
		assertEquals(Arrays.asList("retry step,o"), csv);
		assertEquals(Arrays.asList(0), recorder.exits);
	}

	@Test
	public void stopEndsTheRunOnce() throws IOException {
		// false fails and S ends the run, so the second scene never runs and exit receives 1.
		File scenario = write("scenario.txt", "0,C,S,S,false,stop step\n0,C,C,C,echo after,after step\n");
		Recorder recorder = new Recorder();
		List<String> csv = run(recorder, scenario);

		assertEquals(Arrays.asList("stop step,x"), csv);
		assertFalse(recorder.lines.contains("after"));
		assertEquals(Arrays.asList(1), recorder.exits);
	}

	@Test
	public void commandThatCannotStartFailsWithoutEarlierOutput() throws IOException {
		// "one" must appear exactly once: the failure to start the second command must not repeat
		// output from the first.
		File scenario = write("scenario.txt", "0,C,C,C,echo one,first\n0,C,S,S,no-such-command-here,second\n");
		Recorder recorder = new Recorder();
		List<String> csv = run(recorder, scenario);

		assertEquals(Arrays.asList("first,o", "second,x"), csv);
		assertEquals(1, Collections.frequency(recorder.lines, "one"));
		assertEquals(Arrays.asList(1), recorder.exits);
	}

	@Test(timeout = 20000)
	public void muchStandardErrorDoesNotBlockTheCommand() throws IOException {
		// Writes 30000 lines to standard error; the 20 second timeout turns a hang into a failure.
		// System.err is swapped to discard anything written there during the run and is restored
		// in finally.
		File script = write("noisy.sh", "yes error | head -n 30000 >&2\necho done\n");
		File scenario = write("scenario.txt", "0,C,C,C,sh " + script.getPath() + ",noisy\n");
		Recorder recorder = new Recorder();
		PrintStream err = System.err;
		System.setErr(new PrintStream(new ByteArrayOutputStream()));
		List<String> csv;
		try {
			csv = run(recorder, scenario);
		} finally {
			System.setErr(err);
		}

		assertEquals(Arrays.asList("noisy,o"), csv);
		assertTrue(recorder.lines.contains("done"));
	}

	@Test
	public void sceneWithoutCommandStopsBeforeAnyStep() throws IOException {
		// The second line has no comment field, so the scenario is rejected before any step runs.
		// The csv is empty and exit receives 1.
		File scenario = write("scenario.txt", "0,C,C,C,echo first,first\n0,C,C,C,echo no comment\n");
		Recorder recorder = new Recorder();
		List<String> csv = run(recorder, scenario);

		assertEquals(Collections.emptyList(), csv);
		assertFalse(recorder.lines.contains("first"));
		assertEquals(Arrays.asList(1), recorder.exits);
	}

	@Test
	public void emptyScenarioFinishesWithNoSteps() throws IOException {
		// The named data file does not exist, but no scene uses it, so the run has no steps and
		// finishes with 0.
		File scenario = write("scenario.txt", "D,1," + new File(folder.getRoot(), "none.csv").getPath() + "\n");
		Recorder recorder = new Recorder();
		List<String> csv = run(recorder, scenario);

		assertEquals(Collections.emptyList(), csv);
		// ログは閉じられて、最後の行まで書き出されている
		assertTrue(Files.readAllLines(new File(folder.getRoot(), "log.txt").toPath()).contains("===== Result : csv ====="));
		assertEquals(Arrays.asList(0), recorder.exits);
	}
}
