/*
 * Walks a Scenario as a cursor over its scene groups, the scenes inside each group and the data
 * rows of that group's data file, running each scene's command through the shared RuntimeExecutor.
 * getNextScene advances the cursor, replaying a group's scenes once per data row, or once with no
 * data when the group has no data file. executeNext advances and runs, executeCurrent reruns the
 * same scene and row, and setResult records each result on its Scene. getResultCSV later turns
 * those recorded histories into CSV lines. executeAll advances the same cursor, so it and
 * executeNext draw from one sequence.
 */
package jp.ixdazo.scriptdirector.utils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

import jp.ixdazo.scriptdirector.modules.Data;
import jp.ixdazo.scriptdirector.modules.DataFile;
import jp.ixdazo.scriptdirector.modules.Scenario;
import jp.ixdazo.scriptdirector.modules.Scene;
import jp.ixdazo.scriptdirector.modules.SceneGroup;

/**
 *
 * シナリオを実行するためのクラス。
 *
 *
 */
public class ScenarioExecutor {
	/** 読み込んだシナリオ */
	private Scenario scenario;

	/** シーングループのイテレータ */
	private Iterator<SceneGroup> sceneGroupIterator;
	/** シーンのイテレータ */
	private Iterator<Scene> sceneIterator;
	/** データのイテレータ */
	private Iterator<Data> dataIterator;

	/** シーングループ */
	private SceneGroup sceneGroup;
	/** シーン */
	private Scene scene;
	/** データ */
	private Data data;

	/**
	 * コンストラクタ。内部で最初のシーングループを読み込む。
	 *
	 * @param scenario 実行するシナリオ
	 */
	public ScenarioExecutor(Scenario scenario){
		this.scenario = scenario;
		// Only the first group is loaded here; scene stays null until executeNext or executeAll
		// fetches the first scene.
		this.getNextSceneGroup();
	}

	/**
	 * シナリオに定義されている 全て の実行を、実行する前に（再現のために）表示するメソッド。
	 *
	 */
	public void executeAll(){
		// This prints each scene's comment, command line and next-step types but runs no command.
		// It consumes the cursor, so a later executeNext returns -1.
		while(this.getNextScene() == true){
			System.out.println(scene.getComment());
			if(scene.getCommand() == null){
				System.out.println("コマンドが定義されていません。");
			} else if(data == null){
				System.out.println(scene.getCommand().getLine());
			} else {
				System.out.println(scene.getCommand().getExecLine(data.getList()));
			}

			System.out.println(scene.getSuccessType() + "," + scene.getFailedType()
					+ "," + scene.getOtherType());
		}
	}

	/**
	 * 次に実行すべきシーンを読み込んで、それを実行する。
	 *
	 * @return 実行した直後の実行結果
	 */
	public int executeNext(){
		// -1 marks that no scene remains; otherwise the value is the command's exit value.
		int result = -1;
		if(this.getNextScene() == true){
			result = this.executeCurrent();
		}

		return result;
	}

	/**
	 * 現在のシーンを現在のデータで実行する。リトライ時の再実行にも使う。
	 *
	 * @return 実行した直後の実行結果
	 */
	public int executeCurrent(){
		// The cursor is not advanced, so a retry runs the same scene with the same data row; an
		// earlier executeNext must have produced a current scene.
		RuntimeExecutor executor = RuntimeExecutor.getExecutor();
		if(data == null){
			return executor.execute(scene.getCommand().getArgs());
		}
		return executor.execute(scene.getCommand().getExecArgs(data.getList()));
	}

	/**
	 * 実行された直後のコマンドを1本の文字列にまとめたものを返す。
	 *
	 * @return 1本にまとめられた直後に実行されたコマンド
	 */
	public String getExecutedLine(){
		String result = null;
		AbstractList<String> list = null;
		if(data == null){
			list = scene.getCommand().getArgs();
		} else {
			// With a data row, the joined line comes from getAnalyzedArgs rather than getArgs.
			// Returns null for an empty list.
			list = scene.getCommand().getAnalyzedArgs();
		}
		// Elements are joined with single spaces, e.g. ["cp","a","b"] becomes "cp a b".
		if(list != null){
			Iterator<String> i = list.iterator();
			if(i.hasNext() == true){
				result = i.next();
				while(i.hasNext() == true){
					result = result + " " + i.next();
				}
			}
		}

		return result;
	}

	/**
	 * 実行された直後のコメントを返す。
	 *
	 * @return 実行された直後に実行されたコメント
	 */
	public String getExecutedComment(){
		return scene.getComment();
	}

	/**
	 * 実行結果を保存する。
	 *
	 * @param result コマンドの実行結果
	 */
	public void setResult(int result){
		if(data != null){
			// The first column of the current data row is stored as a label beside each result,
			// and getResultCSV turns these labels into a header line.
			scene.addExecComment(data.getList().get(0));
		}
		scene.addResult(result);
	}

	/**
	 * 実行後のシナリオをCSVに出力するための情報を文字列のリストで返す。
	 *
	 * @return 1行ごとのリスト
	 */
	public AbstractList<String> getResultCSV(){
		AbstractList<String> result = new ArrayList<String>();
		String string = null;
		if(this.scenario != null){
			Iterator<SceneGroup> sgIterator = this.scenario.getSceneGroupIterator();

			// The iterator is null when the scenario has no scene groups.
			while(sgIterator != null && sgIterator.hasNext()){
				SceneGroup sGroup = sgIterator.next();
				// This counts header lines for the current group, so the data-row header is
				// written once, before the group's first labelled scene, and it starts again at
				// zero for each group.
				int checker = 0;

				Iterator<Scene> sIterator = sGroup.getSceneIterator();
				while(sIterator.hasNext()){
					Scene s = sIterator.next();

					if(s.getResultHistory()!=null){
						if(s.getExecCommentHistory() == null){
							// A scene run without data rows gives one line holding its comment and
							// only its first recorded result.
							string = s.getComment()
								+ "," + s.getResultHistory().get(0);
							result.add(string);
						} else {
							// グループの最初のシーンの前に、データごとの見出し行を出力する
							if(checker==0){
								// Example: a group run over rows labelled x and y gives the header
								// ",x,y"; a scene "s1" with results 0 and 1 then gives the line
								// "s1,0,1".
								string = "";
								for(Iterator<String> i = s.getExecCommentHistory().iterator(); i.hasNext();){
									string += "," + i.next();
								}

								result.add(string);
								checker++;
							}

							string = s.getComment();

							for(Iterator<String> i = s.getResultHistory().iterator(); i.hasNext();){
								string += "," + i.next();
							}

							result.add(string);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * コマンドの実行結果の標準出力をリストで返す。
	 *
	 * @return 標準出力をリストで
	 */
	public AbstractList<String> getStdOut(){
		return RuntimeExecutor.getExecutor().getStdOut();
	}

	/**
	 * コマンドの実行結果の標準エラーをリストで返す。
	 *
	 * @return 標準エラーをリストで
	 */
	public AbstractList<String> getStdErr(){
		return RuntimeExecutor.getExecutor().getStdErr();
	}

	/**
	 * コマンドの実行結果に応じた次に実行すべきシーンのタイプを返す。
	 *
	 * @param execResult コマンドの実行結果
	 * @return 次に実行すべきシーンのタイプ;呼び出し時にnullチェックする
	 */
	public Scene.Type getAfterExecuteAction(int execResult){
		Scene.Type result = null;
		if(this.scene != null){
			// This is null when there is no current scene, which is why callers must check it.
			result = this.scene.getAfterExecType(execResult);
		}

		return result;
	}

	/**
	 * 現在のシーンに対応するデータファイルから最初のデータを取得する。
	 *
	 */
	private void getNextData(){
		// The data file is chosen by the number of the group's first scene. ScenarioReader only
		// groups consecutive scenes with the same number, so that number fits the whole group.
		int number = this.scene.getNumber();
		DataFile dataFile = this.scenario.getDataFile(number);
		if(dataFile != null){
			this.dataIterator = dataFile.getDataIterator();
			// An empty data file leaves data null, so the group runs once with the command's plain
			// arguments.
			if((this.dataIterator != null) && (this.dataIterator.hasNext() == true)){
				this.data = this.dataIterator.next();
			}
		} else {
			this.dataIterator = null;
		}
	}

	/**
	 * 次のシーンを取得する。
	 *
	 * @return 新しい次のシーンの取得に成功するとtrue、失敗するとファイル終端を迎えたとみなしfalseを返す。
	 */
	private boolean getNextScene() {
		if(this.sceneGroup != null){
			// A null scene iterator means the group has just been entered, so its first scene and
			// first data row are fetched.
			if(this.sceneIterator == null){
				this.sceneIterator = this.sceneGroup.getSceneIterator();
				if(this.sceneIterator.hasNext() == true){
					this.scene = this.sceneIterator.next();
					this.getNextData();
				} else {
					this.scene = null;
				}
			} else {
				if(this.sceneIterator.hasNext() == true){
					scene = this.sceneIterator.next();
				} else if((this.dataIterator != null) && (this.dataIterator.hasNext() == true)){
					this.data = this.dataIterator.next();
					this.sceneIterator = this.sceneGroup.getSceneIterator();
					if(this.sceneIterator.hasNext() == true){
						this.scene = this.sceneIterator.next();
					} else {
						this.scene = null;
					}
				} else {
					// Once the group is finished, move to the next group and clear the per-group
					// state so the recursive call takes the just-entered branch and sets scene.
					this.getNextSceneGroup();
					this.sceneIterator = null;
					this.dataIterator = null;
					this.data = null;
					this.getNextScene();
				}
			}
		} else {
			this.scene = null;
		}

		boolean result = true;
		if(this.scene == null){
			result = false;
		}

		return result;
	}

	/**
	 * 次のシーングループを取得する。
	 *
	 */
	private void getNextSceneGroup(){
		if(this.scenario != null){
			// The first call takes the scenario's iterator; if it is null or empty, sceneGroup
			// stays null and getNextScene reports no scene.
			if(this.sceneGroupIterator == null){
				this.sceneGroupIterator = this.scenario.getSceneGroupIterator();
				if((this.sceneGroupIterator != null) && (this.sceneGroupIterator.hasNext() == true)){
					this.sceneGroup = this.sceneGroupIterator.next();
				}
			} else {
				if(this.sceneGroupIterator.hasNext() == true){
					this.sceneGroup = this.sceneGroupIterator.next();
				} else {
					this.sceneGroup = null;
				}
			}
		}
	}
}
