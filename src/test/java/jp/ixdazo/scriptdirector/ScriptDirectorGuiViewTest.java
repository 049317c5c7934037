/*
 * Launches the real application, selects a two-step scenario and clicks run on the event thread.
 * It then polls until the run button is enabled again and checks the state label, output text and
 * progress bar. onEdt reads Swing state from the test thread by running a Callable through
 * invokeAndWait and returning its result.
 */
package jp.ixdazo.scriptdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ScriptDirectorGui を起動し、画面からシナリオを実行する（表示が必要: Xvfb など）。
 */
public class ScriptDirectorGuiViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * FutureTask keeps the callable's result or exception, and get returns it, wrapping any
	 * exception in ExecutionException.
	 */
	private static <T> T onEdt(Callable<T> callable) throws Exception {
		FutureTask<T> task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test
	public void windowRunsScenario() throws Exception {
		File scenario = new File(folder.getRoot(), "scenario.txt");
		Files.write(scenario.toPath(), "0,C,C,C,echo hello,greet\n0,C,C,C,echo bye,farewell\n".getBytes("UTF-8"));

		Application.launch(ScriptDirectorGui.class, new String[0]);
		ScriptDirectorGuiView view = onEdt(() -> (ScriptDirectorGuiView) ScriptDirectorGui.getApplication().getMainView());
		onEdt(() -> {
			view.setScenarioFile(scenario);
			view.runButton.doClick();
			return null;
		});

		// Polls at most 200 times at 100 ms, about 20 seconds. Only exit enables the button again;
		// if it never does, the loop ends and the following assertion fails.
		for (int i = 0; i < 200 && onEdt(() -> view.runButton.isEnabled()) == false; i++) {
			Thread.sleep(100);
		}
		assertEquals("シナリオ実行を完了しました。", onEdt(() -> view.stateLabel.getText()));
		String output = onEdt(() -> view.outputArea.getText());
		// "farewell,o" is the last step's comment followed by its success mark, the same form as a
		// csv row.
		assertTrue(output.contains("hello\n") && output.contains("bye\n") && output.contains("farewell,o"));
		// One progress increment per executed step: two steps without data give 2.
		assertEquals(2, (int) onEdt(() -> view.progressBar.getValue()));
		assertEquals(2, (int) onEdt(() -> view.progressBar.getMaximum()));
	}
}
