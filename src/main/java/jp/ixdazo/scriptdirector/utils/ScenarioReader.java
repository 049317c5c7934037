/*
 * Parses a scenario text file, decoded with JISAutoDetect, into a Scenario. Each line becomes a
 * data file definition, a scene, or is skipped if it matches neither form. Consecutive scenes with
 * the same number are collected into one scene group. main reads a file, prints the parsed
 * scenario, and uses ScenarioExecutor.executeAll to list the commands that would run, without
 * running them.
 */
package jp.ixdazo.scriptdirector.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixdazo.scriptdirector.modules.DataFile;
import jp.ixdazo.scriptdirector.modules.Scenario;
import jp.ixdazo.scriptdirector.modules.Scene;
import jp.ixdazo.scriptdirector.modules.SceneGroup;

/**
 *
 * 読み込む外部テキストファイルからシナリオを読み込むためのクラス。
 *
 */
public class ScenarioReader {

	public static Scenario read(String filename){
		Scenario scenario = null;

		// The resources are closed in reverse order even on failure; an IOException is printed and
		// null is returned.
		try(FileInputStream fStream = new FileInputStream(filename);
				InputStreamReader isReader = new InputStreamReader(fStream, "JISAutoDetect");
				BufferedReader reader = new BufferedReader(isReader)){

			scenario = ScenarioReader.read(reader);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}

		return scenario;
	}

	/**
	 * "D"で始まる行はデータファイル定義、"番号,"で始まる行はシーンとして読み込む。
	 * 同じ番号が連続するシーンは1つのシーングループにまとめる。
	 */
	private static Scenario read(BufferedReader reader) throws IOException {
		Scenario scenario = new Scenario();
		SceneGroup sceneGroup = null;
		Scene previousScene = null;

		String line;
		while ((line = reader.readLine()) != null){
			Pattern pattern = Pattern.compile("^\\d+,");
			Matcher matcher = pattern.matcher(line);
			// The "D" test comes first, so a line starting with "D" is never read as a scene.
			if(line.startsWith("D") == true){
				DataFile dataFile = new DataFile(line);
				AbstractList<DataFile> list = scenario.getDataFileList();
				if((list != null) && (list.size() > 0)){
					boolean flag = true;
					for(Iterator<DataFile> i = list.iterator(); i.hasNext();){
						DataFile d = i.next();
						// A definition whose number is already used is reported on standard error
						// and dropped, so the first definition with that number is kept.
						if(d.getNumber() == dataFile.getNumber()){
							System.err.println("データファイル認識番号が重複しています。" + line);
							flag = false;
							break;
						}
					}
					if(flag == true){
						scenario.addDataFile(dataFile);
					}
				} else {
					scenario.addDataFile(dataFile);
				}
			} else {
				if(matcher.find() == true){
					Scene scene = new Scene(line);
					// A new group starts whenever the number differs from the previous scene's,
					// e.g. scenes numbered 1,1,2,1 give three groups: [1,1], [2] and [1].
					if((previousScene == null) ||
							(previousScene.getNumber() != scene.getNumber())){
						sceneGroup = new SceneGroup();
						scenario.addSceneGroup(sceneGroup);
					}
					sceneGroup.addScene(scene);
					previousScene = scene;
				}
			}
		}

		return scenario;
	}

	public static void main(String[] args) {
		Scenario scenario = null;

		if((args != null) && (0 < args.length)){
			System.out.println("Input File : " + args[0]);
			scenario = read(args[0]);
		} else {
			scenario = read("C:\\Users\\sampleuser\\Documents\\test.txt");
		}
		if(scenario == null){
			System.err.println("シナリオファイルが読み込めません。");
			// The program exits with status 1 when the file cannot be opened or read.
			System.exit(1);
		}

		scenario.print();

		System.out.println("scenario step : " + scenario.getAllStepNumber());

		System.out.println("Scenario confirm : " + scenario.confirm());

		new ScenarioExecutor(scenario).executeAll();
	}
}
