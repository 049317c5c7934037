/*
 * Runs a scenario file step by step, echoing progress to an output interface and optionally
 * appending a log file and a result CSV file. main turns the -scenario, -log and -csv flags into
 * paths. The constructor opens the writers, prints the file information and reads the scenario
 * through ScenarioReader. run then checks that every scene has a command and drives a
 * ScenarioExecutor one scene at a time, acting on each result's after-execute type. Every line
 * goes through printString to the current interface and the log writer. A run ends in
 * exitScriptDirector, which writes the CSV, closes both writers and passes the exit code to the
 * interface.
 */
package jp.ixdazo.scriptdirector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.Iterator;

import jp.ixdazo.scriptdirector.modules.Scenario;
import jp.ixdazo.scriptdirector.modules.Scene;
import jp.ixdazo.scriptdirector.modules.SceneGroup;
import jp.ixdazo.scriptdirector.utils.ScenarioExecutor;
import jp.ixdazo.scriptdirector.utils.ScenarioReader;

public class ScriptDirector implements ScriptDirectorInterface, Runnable {
	private Scenario scenario;
	private FileWriter logWriter;
	private FileWriter csvWriter;

	/**
	 * Ends every line written to the log and CSV files, so they use the platform's line ending.
	 */
	private String separator = System.getProperty("line.separator");
	
	/**
	 * Defaults to this object, so the console versions of println, pause and exit below are used
	 * until another interface is set.
	 */
	private ScriptDirectorInterface scriptDirectorInterface = this;
	
	public ScriptDirector(ScriptDirectorInterface sInterface, String scenarioName, String log, String csv){
		// Set before fileSetup so that the file information lines already reach the given
		// interface.
		this.scriptDirectorInterface = sInterface;
		// fileSetup runs first because an unreadable scenario file makes usage() end the process
		// with 99 before ScenarioReader is called.
		fileSetup(scenarioName,log,csv);
		scenario = ScenarioReader.read(scenarioName);
	}
	
	public ScriptDirector(String scenarioName, String log, String csv){
		fileSetup(scenarioName,log,csv);
		scenario = ScenarioReader.read(scenarioName);
	}

	public void setScriptDirectorInterface(ScriptDirectorInterface scriptDirectorInterface){
		this.scriptDirectorInterface = scriptDirectorInterface;
	}
	
	
	/**
	 * Both writers are opened before anything is printed, since printString logs a line only while
	 * logWriter is non-null.
	 */
	private void fileSetup(String scenario, String log, String csv){
		logWriter = getFileWriter(log);
		csvWriter = getFileWriter(csv);
		
		printString("");
		printString("===== ファイル情報 =====");
		File scenarioFile = new File(scenario);
		if (scenarioFile.canRead()){
			printString("scenarioファイル : " + scenarioFile.getAbsolutePath());
			
		}else{
			printString("scenarioファイルが見つかりません。 : " + scenarioFile.getAbsolutePath());
			usage();		
		}

		// A null writer means the path was null or empty or could not be opened, and that file is
		// not reported.
		if (logWriter != null){
			File logFile = new File(log);
			printString("logファイル : " + logFile.getAbsolutePath());
		}
	
		if (csvWriter != null){
			File csvFile = new File(csv);
			printString("csvファイル : " + csvFile.getAbsolutePath());			
		}

		printString("");		
		
	}
	
	public int getAllStepNumber(){
		int result = 0 ;
		// Gives 0 when no scenario was read.
		if (scenario != null){
			result = scenario.getAllStepNumber();
		}
		return result;
	}
	
	public void run() {
		ScenarioExecutor sExecutor = new ScenarioExecutor(scenario);
		int result = 0;
		
		printString("");
		printString("===== データファイル情報 =====");
		AbstractList<String> list = scenario.getDataFileInfo();
		if (list != null){
			Iterator<String> i = list.iterator();
			while (i.hasNext()){
				printString(i.next());
			}
		}
		printString("");
		printString("===== シナリオ情報 =====");
		printString("シナリオ総ステップ数 : " + scenario.getAllStepNumber());
		printString("");
		printString("====== シナリオ実行を開始します。 =====");
		printString("");
		// コマンド、コメント定義が不正な行のシーンはコマンドを持たないため、実行せずに中断する。
		for (Iterator<SceneGroup> g = scenario.getSceneGroupIterator(); g != null && g.hasNext();){
			for (Iterator<Scene> s = g.next().getSceneIterator(); s != null && s.hasNext();){
				if (s.next().getCommand() == null){
					printString("コマンドが定義されていないシーンがあります。");
					printString("====== シナリオ実行を中断します。 =====");
					printString("");
					exitScriptDirector(sExecutor,1);
					return;
				}
			}
		}
		// -1 from executeNext ends the loop, and any other result is mapped to an action; the
		// interface hears the comment and line before the output is printed.
		while((result = sExecutor.executeNext()) != -1){
			scriptDirectorInterface.updateExecuteInformation(sExecutor.getExecutedComment(),sExecutor.getExecutedLine());
			output(sExecutor);
			Scene.Type type = sExecutor.getAfterExecuteAction(result);
			// Retry waits on the interface's pause, then runs the same scene with the same data row
			// again, and takes the action from the new result.
			while (type == Scene.Type.Retry){
				printString("");
				printString("===== 実行を停止します。キー入力後、再実行します。 =====");
				scriptDirectorInterface.pause();
				result = sExecutor.executeCurrent();
				output(sExecutor);
				type = sExecutor.getAfterExecuteAction(result);
			}
			// Only the last result is stored.
			sExecutor.setResult(result);
			// Any type other than Pause or Stop goes straight on to the next scene.
			if (type == Scene.Type.Pause){
				scriptDirectorInterface.pause();
			}else if(type == Scene.Type.Stop){
				printString("");
				printString("====== シナリオ実行を中断します。 =====");
				printString("");
				// The run ends here for every interface, even one whose exit does not end the JVM.
				exitScriptDirector(sExecutor,1);
				return;
			}
		} 
		
		printString("");
		printString("====== シナリオ実行を完了しました。 =====");
		printString("");
		// Exit codes are 0 for completion, 1 for a stop or a missing command, and 99 from usage.
		exitScriptDirector(sExecutor,0);
		
	}
	
	/**
	 * Closing flushes the writers before the default exit calls System.exit, which would not flush
	 * them.
	 */
	private void exitScriptDirector(ScenarioExecutor sExecutor,int exitNumber){
		AbstractList<String> list = sExecutor.getResultCSV();
		printString("");
		printString("===== Result : csv =====");
		printString("");
		if (list != null){
			Iterator<String> i = list.iterator();
			while (i.hasNext()){
				String string = i.next();
				printString(string);
				if (csvWriter != null){
					try {
						// A failed CSV write is passed over silently and the remaining lines are
						// still printed and written.
						csvWriter.write(string + separator);
					} catch (IOException ioe) {
					}
				}
			}
		}
		try {
			if (logWriter != null) 
				logWriter.close();
			if (csvWriter != null) 
				csvWriter.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		scriptDirectorInterface.exit(exitNumber);
	}
	
	
	public void exit(int exitNumber){
		System.exit(exitNumber);
	}
	
	public void println(String string){
		System.out.println(string);
	}
	
	/**
	 * Sends the line to the interface first and then to the log; a failed log write prints a stack
	 * trace and the run goes on.
	 */
	private void printString(String string) {
		scriptDirectorInterface.println(string);
		try {
			if (logWriter != null) logWriter.write(string + separator);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public void updateExecuteInformation(String overview, String command){
		
	}

	/**
	 * Prints all standard output lines and then all standard error lines, so the two streams are
	 * not interleaved.
	 */
	private void output(ScenarioExecutor sExecutor) {
		printString("");
		printString("実行概要 : " + sExecutor.getExecutedComment());
		printString("実行コマンド : " + sExecutor.getExecutedLine());
		printString("");
		AbstractList<String> list = sExecutor.getStdOut();
		if (list != null){
			Iterator<String> i = list.iterator();
			while (i.hasNext()){
				printString(i.next());
			}
		}

		list = sExecutor.getStdErr();
		if (list != null){
			Iterator<String> i = list.iterator();
			while (i.hasNext()){
				printString(i.next());
			}
		}
		printString("");
	}

	/**
	 * Blocks until a line or end of input is read; a new reader wraps System.in on each call.
	 */
	public void pause() {
		try {
			printString("");
			printString("===== Press Return Key =====");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(System.in));
			reader.readLine();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Opens in append mode, so repeated runs add to existing files; returns null for a null or
	 * empty path or when opening fails.
	 */
	private FileWriter getFileWriter(String string) {
		FileWriter fileWriter = null;
		if (string != null && string.length() > 0){
			try {
				fileWriter = new FileWriter(string, true);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return fileWriter;
	}

	public static void main(String[] args) {
		String scenario = null;
		String log = null;
		String csv = null;
		boolean scenario_checker = false;
		boolean log_checker = false;
		boolean csv_checker = false;
		
		// Fewer than two arguments cannot give a flag and its value, so usage() ends the process
		// with 99.
		if (args != null && args.length > 1){
			for (int i = 0;i < args.length ; i++){
				// A set checker means the previous argument was its flag, so this argument is its
				// value. For example, "-scenario a.txt -log out.log" sets scenario to a.txt and
				// log to out.log. Unknown arguments are skipped and a repeated flag keeps its last
				// value.
				if(scenario_checker){
					scenario = args[i];
					scenario_checker = false;
				}else if(log_checker){
					log = args[i];
					log_checker = false;
				}else if(csv_checker){
					csv = args[i];
					csv_checker = false;
				}else if (args[i].equals("-scenario")){
					scenario_checker = true;
				}else if (args[i].equals("-log")){
					log_checker = true;
				}else if (args[i].equals("-csv")){
					csv_checker = true;
				}
			}
		}else{
			usage();
		}
		
		// A checker still set means its flag was the last argument with no value; for example,
		// "-scenario a.txt -csv" reaches the csv branch.
		if (scenario_checker || scenario == null){
			System.out.println("シナリオファイルが定義されていません。");
			usage();
		}else if (log_checker){
			System.out.println("ログファイルが定義が不正です。");
			usage();
		}else if (csv_checker){
			System.out.println("csvファイルが定義が不正です。");
			usage();
		}
		
		ScriptDirector scriptDirector = new ScriptDirector(scenario,log,csv);
		scriptDirector.run();

	}
	
	
	/**
	 * Prints help and exits with status 99, so callers never continue past it.
	 */
	private static void usage(){
		System.out.println("");
		System.out.println("Usage > java -cp ScriptDirector.jar jp.ixdazo.scriptdirector.ScriptDirector -scenario [scenario] <options>");
		System.out.println("");
		System.out.println("  Required Argument  ");		
		System.out.println("    -scenario [scenario] ... set scenario file for ScriptDirector / required");
		System.out.println("  Options  ");		
		System.out.println("    -log [Log File] ... set log file to output execution data, default is not set.");
		System.out.println("    -csv [csv File] ... set csv file to output results, default is standard out.");
		
		System.out.println("");
		
		System.exit(99);
		
	}

}
