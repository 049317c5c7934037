/*
 * Runs an external command given as an argument list and keeps its exit value, standard output and
 * standard error in one shared instance. getExecutor creates that instance on first use and runs
 * initialize on every call. initialize chooses between the JISAutoDetect decoder and the platform
 * default charset for reading the command's output. execute starts the process, drains both
 * streams, waits for it to finish and stores the results. getExitValue, getStdOut and getStdErr
 * return those results until the next execute call replaces them, and the print methods only write
 * them to standard output.
 */
package jp.ixdazo.scriptdirector.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

///////////////////////////////////////////////////////////////////////////////
/**
 * 実行したいコマンドをリストで設定すれば、
 * 結果や標準出力・標準エラーを返してくれるクラス。
 *
 * シングルトンです。
 *
 */
///////////////////////////////////////////////////////////////////////////////
public class RuntimeExecutor {

	/** 自身のインスタンス */
	private static RuntimeExecutor executor = null;

	/** コマンド実行後の終了値 */
	private int exitValue;

	/** コマンド実行後の標準出力 */
	private AbstractList<String> stdout;

	/** コマンド実行後の標準エラー */
	private AbstractList<String> stderr;

	/** Windowsフラグ */
	private boolean windowsFlag = false;

	/** JISAutoDetectフラグ */
	private boolean jisAutoDetectFlag = false;

	/**
	 * private コンストラクタ
	 *
	 */
	private RuntimeExecutor(){
	}

	/**
	 * このクラスのインスタンスを返す。
	 *
	 * @return インスタンス
	 */
	public static RuntimeExecutor getExecutor(){
		if(executor == null){
			executor = new RuntimeExecutor();
		}
		// This runs on every lookup, not only on creation, so the charset choice follows the
		// current os.name and file.encoding properties each time; the stored exit value and output
		// lists are left untouched.
		executor.initialize();

		return executor;
	}

	/**
	 * OS名から、Windows かどうかを判定する。
	 *
	 */
	public void initialize(){
		String osName = System.getProperty("os.name");
		// On Windows, output is always decoded with JISAutoDetect; elsewhere only when
		// file.encoding starts with EUC-JP, so for example "UTF-8" falls back to the platform
		// default decoder.
		if(osName.startsWith("Windows")){
			// Windowsの時
			windowsFlag = true;
			jisAutoDetectFlag = true;
		} else {
			// Windows以外の時はファイルエンコーディングで判定する
			windowsFlag = false;
			String encoding = System.getProperty("file.encoding");
			if(encoding.startsWith("EUC-JP")){
				jisAutoDetectFlag = true;
			} else {
				jisAutoDetectFlag = false;
			}
		}
	}

	/**
	 * コマンドの実行後の終了値を返す。
	 *
	 * @return コマンドの終了値
	 */
	public int getExitValue(){
		return exitValue;
	}

	/**
	 * コマンドの実行を行う。
	 *
	 * @param list コマンドとパラメータのリスト
	 * @return 終了値
	 */
	public int execute(AbstractList<String> list){
		// 起動や出力の読み込みに失敗した場合は、エラー(1)と空の出力を返す。
		exitValue = 1;
		// Fresh lists are made for each call, so lists handed out by an earlier getStdOut or
		// getStdErr keep the previous run's lines while the new run fills these.
		stdout = new ArrayList<String>();
		stderr = new ArrayList<String>();
		try{
			// ProcessBuilderを使ってコマンドを実行
			ProcessBuilder pBuilder = new ProcessBuilder(list);
			Process process = pBuilder.start();

			// コマンドの標準出力の取得
			InputStream out = process.getInputStream();
			InputStream err = process.getErrorStream();
			BufferedReader outReader = null;
			if(jisAutoDetectFlag == true){
				outReader = new BufferedReader(new InputStreamReader(out, "JISAutoDetect"));
			} else{
				outReader = new BufferedReader(new InputStreamReader(out));
			}

			BufferedReader errReader = null;
			if(jisAutoDetectFlag == true){
				errReader = new BufferedReader(new InputStreamReader(err, "JISAutoDetect"));
			} else{
				errReader = new BufferedReader(new InputStreamReader(err));
			}

			// 標準エラーは別スレッドで読み、どちらのパイプが溢れてもコマンドが止まらないようにする。
			final BufferedReader errLines = errReader;
			// Each stderr line is stored and also echoed to this JVM's standard error, while
			// stdout lines are only stored.
			Thread errThread = new Thread(() -> {
				try{
					String errLine;
					while((errLine = errLines.readLine()) != null){
						stderr.add(errLine);
						System.err.println(errLine);
					}
				} catch(IOException e){
					e.printStackTrace();
				}
			});
			errThread.start();

			String line;
			while((outReader != null) && ((line = outReader.readLine()) != null)){
				stdout.add(line);
			}
			// Joining the reader thread after stdout reaches end of stream makes sure the stderr
			// list is complete before the exit value is taken and execute returns.
			errThread.join();


			process.waitFor();

			outReader.close();
			errReader.close();

			out.close();
			err.close();

			process.getOutputStream().close();

			// コマンドの終了値の取得
			exitValue = process.exitValue();

		} catch(IOException e){
			e.printStackTrace();
		} catch(InterruptedException ie){
			ie.printStackTrace();
		}

		// This is 1 if starting the process or reading its output fails, because the preset value
		// is then never overwritten.
		return exitValue;
	}

	/**
	 * コマンド実行後の標準出力をリストで返す。
	 *
	 * @return 標準出力のリスト
	 */
	public AbstractList<String> getStdOut(){
		return stdout;
	}

	/**
	 * コマンド実行後の標準エラーをリストで返す。
	 *
	 * @return 標準エラーのリスト
	 */
	public AbstractList<String> getStdErr(){
		return stderr;
	}

	/**
	 * テスト用メソッド
	 *
	 * 与えられたリストをコマンドとする文字列の表示
	 *
	 * @param list 表示したいコマンド
	 */
	public void printCommand(AbstractList<String> list){
		String command = null;
		if(list != null){
			for(Iterator<String> i = list.iterator(); i.hasNext();){
				// Elements are joined with single spaces, e.g. ["ls","-l"] prints "ls -l"; a null
				// or empty list leaves command null, so "null" is printed.
				if(command == null){
					command = i.next();
				} else {
					command = command + " " + i.next();
				}
			}
		}
		System.out.println(command);
	}

	/**
	 * テスト用メソッド
	 *
	 * 標準出力または標準エラー出力を表示する。
	 *
	 * @param list 標準出力または標準エラーのリスト
	 */
	public void printOutput(AbstractList<String> list){
		if(list != null){
			for(Iterator<String> i = list.iterator(); i.hasNext();){
				System.out.println(i.next());
			}
		}
	}

	/**
	 * テスト用メソッド
	 *
	 * 終了値を表示する。
	 */
	public void printExitValue(){
		System.out.println("Exit Value : " + exitValue);
	}

	public static void main(String[] args) {
		// This only creates the instance and runs initialize; no command is executed.
		getExecutor();
	}
}
