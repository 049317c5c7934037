/*
 * Reads scenario files written to a temporary folder in two ways. It runs ScenarioReader.main with
 * standard output captured to check its listing, and it calls confirm and getAllStepNumber on
 * parsed Scenarios. For each run of each step, the listing prints the comment, the substituted
 * command and the three letter fields spelled out: C as Continue, S as Stop, P as Pause and R as
 * Retry.
 */
package jp.ixdazo.scriptdirector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import jp.ixdazo.scriptdirector.modules.Scenario;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * シナリオの確認（ScenarioReader の main）と、confirm・ステップ数の規則を確かめる。
 */
public class ScenarioReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file.getPath();
	}

	private Scenario read(String text) throws IOException {
		return ScenarioReader.read(write("scenario.txt", text));
	}

	/** ScenarioReader の main を実行し、標準出力に出た内容を返す */
	private String main(String scenario) throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush with UTF-8, decoded with the same charset below. The original stream is
		// restored in finally even if main throws.
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			ScenarioReader.main(new String[] { scenario });
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	@Test
	public void mainListsEachStepWithRowValues() throws IOException {
		String data = write("data.csv", "alpha,1\nbeta,2\n");
		String scenario = write("scenario.txt", "D,1," + data + "\n"
				+ "0,C,S,S,echo start,start\n"
				+ "1,C,P,R,echo name=%1 num=%2,show\n");
		String printed = main(scenario);

		assertTrue(printed.contains("Scenario confirm : true"));
		// The captured text is the failure message. Scene 1 appears once per data row, with that
		// row's values substituted.
		assertTrue(printed, printed.contains("start\necho start\nContinue,Stop,Stop\n"
				+ "show\necho name=alpha num=1\nContinue,Pause,Retry\n"
				+ "show\necho name=beta num=2\nContinue,Pause,Retry\n"));
	}

	@Test
	public void mainReportsSceneWithoutCommand() throws IOException {
		String scenario = write("scenario.txt", "0,C,C,C,echo no comment\n");

		assertTrue(main(scenario).contains("Scenario confirm : false"));
	}

	@Test
	public void confirmRejectsCommandsThatCannotBeBuilt() throws IOException {
		String data = write("data.csv", "alpha\n");
		String missing = new File(folder.getRoot(), "missing.csv").getPath();

		// The only valid case; each following scenario breaks one rule.
		assertTrue(read("D,1," + data + "\n1,C,C,C,echo %1,ok\n").confirm());
		// データを持たないシーンの %N
		assertFalse(read("0,C,C,C,echo %1,no data\n").confirm());
		// D 行で定義されていないデータファイル番号
		assertFalse(read("D,1," + data + "\n2,C,C,C,echo %1,undefined\n").confirm());
		// データ行の値がコマンドの最大の %N より少ない
		assertFalse(read("D,1," + data + "\n1,C,C,C,echo %1 %2,short row\n").confirm());
		// コマンドの後にカンマがなく、コマンドを持たないデータありのシーン
		assertFalse(read("D,1," + data + "\n1,C,C,C,echo %1\n").confirm());
		// 存在しないデータファイル
		assertFalse(read("D,1," + missing + "\n1,C,C,C,echo %1,missing\n").confirm());
	}

	@Test
	public void stepCountCountsEachRunOfAScene() throws IOException {
		String data = write("data.csv", "a\nb\nc\n");
		Scenario scenario = read("D,1," + data + "\n0,C,C,C,echo x,x\n0,C,C,C,echo y,y\n"
				+ "1,C,C,C,echo %1,a\n1,C,C,C,echo %1,b\n");

		// データを持たないシーンは1回ずつ、データを持つグループはシーン数 × 行数
		assertEquals(2 + 2 * 3, scenario.getAllStepNumber());
	}
}
