/*
 * Holds a scenario's data files and scene groups, and builds both lists through the add methods,
 * which create each list on first use. getAllStepNumber derives a total step count by pairing each
 * group's first scene with the data file of the same number. confirm walks every scene against the
 * data files and prints each problem to standard error. print and getDataFileInfo render the same
 * data files, to standard output or as a list of strings. Lookups by file number are linear scans
 * where the first match wins.
 */
package jp.ixdazo.scriptdirector.modules;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Application全体を束ねるクラス。
*
* Application内の「シナリオ」そのものを表すクラス。
* Application内で、以下のようなObjectを束ねる。
* <p>
* ・{@link DataFile}
* ・<code>{@link SceneGroup}[] </code>
*
*/
public class Scenario {

	// //////////////////////////////////////////////
	// フィールド
	/** DataFileの配列 dataFileの設定ファイルの値を格納したDataFileのコレクション。 */
	private AbstractList<DataFile> dataFileList;

	/** SceneGroupの配列。 */
	private AbstractList<SceneGroup> sceneGroupList;

	/** ALL実行時の全ステップ数 */
	private int allStepNumber = 0;

	// //////////////////////////////////////////////
	// Setter/Getter
	/**
	* DataFileの配列を設定する。
	* @param dataFileList DataFileの配列
	*/
	public void setDataFileList(AbstractList<DataFile> dataFileList) {
		// The list is stored as given, so a later addDataFile appends to the caller's own list
		// object.
		this.dataFileList = dataFileList;
	}

	/**
	* SceneGroupの配列を設定する。
	* @param sceneGroupList SceneGroupの配列
	*/
	public void setSceneGroupList(AbstractList<SceneGroup> sceneGroupList) {
		this.sceneGroupList = sceneGroupList;
	}

	/**
	* DataFileの配列コレクションを取得する。
	* @return DataFileの配列コレクション
	*/
	public AbstractList<DataFile> getDataFileList() {
		return this.dataFileList;
	}

	/**
	* DataFileの配列コレクションのIteratorを取得する。
	* @return DataFileの配列コレクションのIterator
	*/
	public Iterator<DataFile> getDataFileIterator() {
		// Returns null, not an empty iterator, when no list has been set, so callers such as
		// getDataFile must test for null before use.
		Iterator<DataFile> result = null;
		if (dataFileList != null) {
			result = dataFileList.iterator();
		}
		return result;
	}

	/**
	* 指定したファイル番号の{@link DataFile}を返す。
	* @param number ファイル番号
	* @return 指定したファイル番号の{@link DataFile}
	*/
	public DataFile getDataFile(int number) {
		// A linear scan returns the first file whose number matches, or null if there is none or
		// no list. For files numbered 1, 2, 2, a call with 2 returns the second element, and the
		// third is never reached.
		DataFile result = null;

		Iterator<DataFile> i = this.getDataFileIterator();
		while (i != null && i.hasNext() ) {
			DataFile dataFile = i.next();
			if (dataFile.getNumber() == number) {
				result = dataFile;
				break;
			}
		}
		return result;
	}

	/**
	* SceneGroupの配列コレクションを取得する。
	* @return SceneGroupの配列コレクション
	*/
	public AbstractList<SceneGroup> getSceneGroupList() {
		return this.sceneGroupList;
	}

	/**
	* SceneGroupの配列コレクションのIteratorを取得する。
	* @return SceneGroupの配列コレクションのIterator
	*/
	public Iterator<SceneGroup> getSceneGroupIterator() {
		Iterator<SceneGroup> result = null;
		if (sceneGroupList != null) {
			result = sceneGroupList.iterator();
		}
		return result;
	}

	/**
	* DataFileをセットする。
	* @param dataFile DataFile
	*/
	public void addDataFile(DataFile dataFile) {
		// The list starts out null and is created here on the first add, so every getter in this
		// class can still see null until then.
		if (this.dataFileList == null) {
			this.dataFileList = new java.util.ArrayList<DataFile>();
		}
		
		this.dataFileList.add(dataFile);
	}

	/**
	* {@link SceneGroup}をセットする。
	* @param sceneGroup {@link SceneGroup}
	*/
	public void addSceneGroup(SceneGroup sceneGroup) {
		if (this.sceneGroupList == null) {
			this.sceneGroupList = new java.util.ArrayList<SceneGroup>();
		}
		this.sceneGroupList.add(sceneGroup);
	}

	/**
	* ALL実行時の全ステップ数を返す。
	* @return ALL実行時の全ステップ数
	*/
	public int getAllStepNumber() {
		// The field is used only when it is nonzero. Otherwise the count is derived from the
		// groups and is not stored back, so each call repeats the work.
		int result = this.allStepNumber;
		if (result == 0 && sceneGroupList != null) {
			// 全シーングループから
			Iterator<SceneGroup> i = sceneGroupList.iterator();
			while (i.hasNext()) {
				SceneGroup sceneGroup = i.next();
				if (sceneGroup != null) {
					// A group that has no scene list, or an empty one, still adds one step.
					int stepNumber = 1;
					// 先頭のシーンのDataFile番号と
					AbstractList<Scene> sceneList = sceneGroup.getSceneList();
					// Stays 0 when the first scene's number is 0 or no data file carries that
					// number.
					int lineNumber = 0;
					int sceneListNumber = 0;
					if (sceneList != null 
							&& (sceneListNumber = sceneList.size()) > 0) {
						Scene scene = sceneList.get(0);
						
						// DataFileListのDataFile行数から
						int dataFileNumber = scene.getNumber();

						if (dataFileNumber != 0 && dataFileList != null 
								&& dataFileList.size() > 0) {
							Iterator<DataFile> di = dataFileList.iterator();
							DataFile df;
							while (di.hasNext()) {
								df = di.next();
								if (df.getNumber() == dataFileNumber) {
									lineNumber = df.getLineNumber();									
									break;
								}
							}
						}
					}
					// ステップ数 = シーン数 * 行数（行数が得られない場合は1）
					if (sceneListNumber != 0) {
						// Only the first scene's file number sizes the whole group. For example, 3
						// scenes whose first scene points to a 10-line file give 30 steps. If that
						// number is 0, or the file is not found, or it has 0 lines, each scene
						// runs once.
						stepNumber = sceneListNumber * Math.max(lineNumber, 1);
					}
					
					// For example, a group of 3 scenes whose first scene points to a 10-line file,
					// plus a group of 2 scenes with number 0, give 30 + 2 = 32.
					result += stepNumber;
					
				}
			}
		}
		return result;
	}

	/**
	* scenarioを確認する。
	* <p>
	* scenarioをシステム的に実行可能か？を確認する。
	* </p>
	* 以下のような確認を行う。
	* <p>
	* ・DataFile番号の指定されたDataFile,が正しく指定されているか？
	* ・コマンドデータに正しく%を変換できるか？
	* </p>
	* 技術的に可能かで、業務的に有効か？は確認しない。
	* 
	* @return 確認ＯＫの場合はtrue、ＮＧの場合はfalse
	*/
	public boolean confirm() {
		// A scenario with no scene groups at all passes. Checking stops at the first failure, so
		// at most one problem is reported per call.
		boolean result = true;
		if (sceneGroupList != null) {
			Iterator<SceneGroup> i = sceneGroupList.iterator();
			while (i.hasNext()) {
				SceneGroup sceneGroup = i.next();
				// A null group or a group without scenes returns false at once, without checking
				// the groups that follow.
				if (sceneGroup == null) {
					System.err.println("シーングループが定義されていません。");
					return false;
				}
				AbstractList<Scene> sceneList = sceneGroup.getSceneList();
				if (sceneList == null || sceneList.size() == 0) {
					System.err.println("シーンが定義されていません。");
					return false;
				}
				Iterator<Scene> si = sceneList.iterator();
				while (si.hasNext()) {
					Scene s = si.next();
					// コマンド、コメント定義が不正な行のシーンはコマンドを持たない。
					if (s.getCommand() == null) {
						System.err.println("コマンドが定義されていません。");
						result = false;
						break;
					}
					// A number of 0 means the scene has no data file. A positive number must match
					// a data file that has at least one row.
					int dfNumber = s.getNumber();

					//データを持たないシーンについては、コマンドにデータディレクティブが含まれないことを確認する。
					if (dfNumber == 0) {
						Command c = s.getCommand();
						String cString = c.getLine();

						//データディレクティブがあるかを確認する。
						Pattern pattern = Pattern.compile("%[1-9][0-9]*");
						// The pattern flags a percent sign followed by a digit from 1 to 9 and any
						// further digits. So "%3" and "%12" fail, while "%0" or a lone "%" pass.
						Matcher matcher = pattern.matcher(cString);
						if (matcher.find()) {
							System.err.println(
									"コマンド定義が不正です : " + cString);
							result = false;
							break;
						}
						// A scene without data has nothing more to check, so the data file lookup
						// below is skipped.
						continue;
					}

					DataFile dataFile = null;
					Iterator<DataFile> di = this.getDataFileIterator();
					// Uses the same first-match search as getDataFile, so with duplicate numbers
					// only the earliest file is checked.
					while (di != null && di.hasNext()) {
						DataFile candidate = di.next();
						if (candidate.getNumber() == dfNumber) {
							dataFile = candidate;
							break;
						}
					}
					if (dataFile == null) {
						System.err.println(
								"データファイルが存在しません。 ファイル番号 =  "
								+ dfNumber);
						result = false;
						break;
					}
					// A missing file (getDataList gives null) or a file with no rows fails the
					// check.
					if (dataFile.getDataList() == null) {
						System.err.println(
								"データファイルが見つかりません。 : "
								+ dataFile.getFile().getAbsolutePath());
						result = false;
						break;
					}
					if (dataFile.getDataList().size() == 0) {
						System.err.println(
								"データファイルが空です。 : " 
								+ dataFile.getFile().getAbsolutePath());
						result = false;
						break;
					}
					Command c = s.getCommand();
					AbstractList<Data> dlist = dataFile.getDataList();
					Iterator<Data> dataIterator = dlist.iterator();
					// Every row of the file is passed to the scene's command through
					// Command.confirm. The first row it rejects stops the scan.
					while (dataIterator.hasNext()) {
						Data data = dataIterator.next();
						if (!c.confirm(data.getList())) {
							System.err.println("コマンドデータが作成できません。");
							System.err.println("コマンド行 : " + c.getLine());
							System.err.println("データ行 : " + data.getLine());
							result = false;
							break;
						}
					}
					// These breaks carry a failure out of the scene loop and then out of the group
					// loop.
					if (result == false) {
						break;
					}
				}
				if (result == false) {
					break;
				}
			}
		}
		return result;
	}

	/**
	* シナリオを標準出力する。
	*/
	public void print() {
		// Data files are printed before scene groups, and each section prints its own message when
		// it is empty.
		System.out.println("======================");
		System.out.println("シナリオを出力します。");
		System.out.println("======================");
		// データファイル情報の表示
		if (dataFileList == null || dataFileList.isEmpty()
				|| dataFileList.size() == 0) {
			System.out.println("データファイルは存在しません。");
		} else {
			Iterator<DataFile> i = dataFileList.iterator();
			while (i.hasNext()) {
				DataFile dataFile = i.next();
				dataFile.print();
			}
		}

		if (sceneGroupList == null || sceneGroupList.isEmpty()
				|| sceneGroupList.size() == 0) {
			System.out.println("シーンは存在しません。");
		} else {
			Iterator<SceneGroup> i = sceneGroupList.iterator();
			while (i.hasNext()) {
				SceneGroup sceneGroup = i.next();
				sceneGroup.print();
			}
		}
	}

	/**
	* データファイルの属性、ヘッダを文字列の配列で返す。
	* @return データファイルの属性、ヘッダの文字列の配列
	*/
	public AbstractList<String> getDataFileInfo() {
		// Always returns a new non-null list. It holds one entry per data file, or a single
		// message entry when there are no files.
		AbstractList<String> list = new java.util.ArrayList<String>();

		// データファイル情報の取得
		if (dataFileList == null || dataFileList.isEmpty()
				|| dataFileList.size() == 0) {
			list.add("データファイルは存在しません。");
		} else {
			Iterator<DataFile> i = dataFileList.iterator();
			while (i.hasNext()) {
				DataFile dataFile = i.next();
				// 配列にeach行を加える。
				list.add(dataFile.getDataFileInfo());
			}
		}

		return list;
	}
}
