/*
 * Builds a Swing window where the user picks a scenario file plus optional log and csv paths, then
 * runs a ScriptDirector on its own thread with this view as its callback interface. The run thread
 * reports back through println, updateExecuteInformation, pause and exit, and each of these does
 * its widget work on the event dispatch thread, so the running flag and the components are only
 * touched there. setScenarioFile and exit decide when the run button is enabled. runScenario
 * disables it until exit enables it again.
 */
package jp.ixdazo.scriptdirector;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * ScriptDirectorGui のメインウィンドウ。
 * <p>
 * シナリオ・ログ・csv ファイルを指定して ScriptDirector を別スレッドで実行し、
 * 出力・進捗・実行後の状態を表示する。
 * </p>
 */
public class ScriptDirectorGuiView extends FrameView implements ScriptDirectorInterface {

	/** シナリオファイル（ファイル選択でのみ設定する） */
	final JTextField scenarioField = new JTextField(40);
	/** ログファイル（空の場合は出力しない） */
	final JTextField logField = new JTextField(40);
	/** csvファイル（空の場合は出力しない） */
	final JTextField csvField = new JTextField(40);
	/** 実行ボタン */
	final JButton runButton = new JButton("実行");
	/** 実行状態の表示 */
	final JLabel stateLabel = new JLabel("シナリオファイルを選択してください。");
	/** ステップの進捗 */
	final JProgressBar progressBar = new JProgressBar();
	/** 実行中ステップの概要 */
	final JLabel commentLabel = new JLabel(" ");
	/** 実行中ステップのコマンド */
	final JLabel lineLabel = new JLabel(" ");
	/** 実行出力 */
	final JTextArea outputArea = new JTextArea(20, 80);

	/** 実行中フラグ（イベントスレッドでのみ扱う） */
	private boolean running = false;

	/**
	 * コンストラクタ。画面を組み立てる。
	 *
	 * @param application ScriptDirectorGui
	 */
	public ScriptDirectorGuiView(SingleFrameApplication application) {
		super(application);

		JPanel filePanel = new JPanel(new GridBagLayout());
		// Not editable, so its text only comes from the chooser through setScenarioFile, which is
		// also what enables the run button.
		scenarioField.setEditable(false);
		addFileRow(filePanel, 0, "シナリオファイル", scenarioField);
		addFileRow(filePanel, 1, "ログファイル", logField);
		addFileRow(filePanel, 2, "csvファイル", csvField);

		// Stays disabled until a scenario file has been chosen.
		runButton.setEnabled(false);
		runButton.addActionListener(e -> runScenario());
		filePanel.add(runButton, constraints(0, 3, 1));
		filePanel.add(stateLabel, constraints(1, 3, 2));
		progressBar.setStringPainted(true);
		filePanel.add(progressBar, constraints(0, 4, 3));
		filePanel.add(new JLabel("実行概要 :"), constraints(0, 5, 1));
		filePanel.add(commentLabel, constraints(1, 5, 2));
		filePanel.add(new JLabel("実行コマンド :"), constraints(0, 6, 1));
		filePanel.add(lineLabel, constraints(1, 6, 2));

		outputArea.setEditable(false);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(filePanel, BorderLayout.NORTH);
		mainPanel.add(new JScrollPane(outputArea), BorderLayout.CENTER);
		setComponent(mainPanel);
	}

	/**
	 * ラベル・入力欄・参照ボタンの1行を加える。参照ボタンはファイル選択ダイアログを開く。
	 */
	private void addFileRow(JPanel panel, int row, String label, JTextField field) {
		panel.add(new JLabel(label), constraints(0, row, 1));
		GridBagConstraints c = constraints(1, row, 1);
		c.weightx = 1.0;
		panel.add(field, c);
		JButton button = new JButton("参照...");
		button.addActionListener(e -> {
			// The chooser opens at the field's current text made into an absolute path.
			JFileChooser chooser = new JFileChooser(new File(field.getText()).getAbsoluteFile());
			if (chooser.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
				// Compared by identity: the scenario row goes through setScenarioFile to update
				// the state label and run button, while the log and csv rows only take the path.
				if (field == scenarioField) {
					setScenarioFile(chooser.getSelectedFile());
				} else {
					field.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		panel.add(button, constraints(2, row, 1));
	}

	private static GridBagConstraints constraints(int x, int y, int width) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = width;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 4, 2, 4);
		return c;
	}

	/**
	 * シナリオファイルを設定する。シナリオのファイル選択から呼ばれる。
	 *
	 * @param file シナリオファイル
	 */
	void setScenarioFile(File file) {
		scenarioField.setText(file.getPath());
		stateLabel.setText("実行できます。");
		// During a run the button stays disabled, and exit enables it once the run ends.
		runButton.setEnabled(!running);
	}

	/**
	 * ScriptDirector を作成し、別スレッドで実行する。
	 */
	private void runScenario() {
		// The flag is set on the event thread before the worker starts, and exit clears it on the
		// same thread, so no locking is needed.
		running = true;
		runButton.setEnabled(false);
		outputArea.setText("");
		progressBar.setValue(0);
		stateLabel.setText("実行中です。");
		// Empty log or csv text is passed through unchanged. The step count becomes the progress
		// maximum, and each updateExecuteInformation call adds one toward it.
		ScriptDirector scriptDirector = new ScriptDirector(this, scenarioField.getText(),
				logField.getText(), csvField.getText());
		progressBar.setMaximum(scriptDirector.getAllStepNumber());
		// run executes off the event thread, so the window stays responsive and can process the
		// queued output updates.
		new Thread(scriptDirector, "ScriptDirector").start();
	}

	public void println(final String string) {
		// The append is queued on the event thread; invokeLater keeps submission order, so lines
		// appear in the order they were printed.
		SwingUtilities.invokeLater(() -> outputArea.append(string + "\n"));
	}

	/**
	 * イベントスレッドでメッセージを表示し、閉じられるまで実行スレッドを待たせる。
	 */
	public void pause() {
		Runnable dialog = () -> JOptionPane.showMessageDialog(getFrame(),
				"実行を一時停止しています。OK で再開します。", "一時停止", JOptionPane.INFORMATION_MESSAGE);
		// invokeAndWait throws when called on the event thread, so the modal dialog is shown
		// directly there, which still blocks the caller until it closes.
		if (SwingUtilities.isEventDispatchThread()) {
			dialog.run();
			return;
		}
		try {
			// Blocks the run thread until the user presses OK, so the scenario only resumes after
			// the dialog is closed.
			SwingUtilities.invokeAndWait(dialog);
		} catch (InterruptedException | InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * プログラムは終了せず、完了(0)か中断(1)かを表示して、再度実行できるようにする。
	 */
	public void exit(final int exitNumber) {
		SwingUtilities.invokeLater(() -> {
			stateLabel.setText(exitNumber == 0 ? "シナリオ実行を完了しました。" : "シナリオ実行を中断しました。");
			running = false;
			// Re-enabled only when a scenario path is set.
			runButton.setEnabled(scenarioField.getText().length() > 0);
		});
	}

	public void updateExecuteInformation(final String comment, final String line) {
		SwingUtilities.invokeLater(() -> {
			// Counts up from the 0 set in runScenario, so a two-step scenario ends at 2.
			progressBar.setValue(progressBar.getValue() + 1);
			commentLabel.setText(comment);
			lineLabel.setText(line);
		});
	}
}
