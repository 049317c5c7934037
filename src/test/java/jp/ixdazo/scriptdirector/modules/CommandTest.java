/*
 * Checks that getExecArgs replaces %N with the N-th row value, counting from 1, and takes that
 * value literally, so "$" and backslashes stay as they are. %12 is read as one number, not %1
 * followed by "2". A backslash before a space joins "my file.txt" into one argument.
 */
package jp.ixdazo.scriptdirector.modules;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * 実行時のコマンド引数の置換を確かめる。
 */
public class CommandTest {

	@Test
	public void execArgsSubstituteRowValues() {
		ArrayList<String> row = new ArrayList<String>();
		row.add("a$1\\b");
		for (int i = 2; i <= 12; i++) {
			row.add("v" + i);
		}
		Command command = new Command("cp %1 %12 my\\ file.txt");

		assertEquals(Arrays.asList("cp", "a$1\\b", "v12", "my file.txt"), command.getExecArgs(row));
	}
}
