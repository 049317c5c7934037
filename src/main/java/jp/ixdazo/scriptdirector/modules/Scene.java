package jp.ixdazo.scriptdirector.modules;

import java.util.AbstractList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
* 1つの行実行を表すクラス。
*
* 1つのコマンド実行単位を表すクラス。
* シナリオのEntryファイルの項目のうち、下記の項目から生成される。
* ・コマンド単位の実行情報
* ・コマンド単位のShift_Type
* 1 scene : 1コマンド実行 + 実行後のアクションの指定
* 
*/
public class Scene {

	// //////////////////////////////////////////////
	// Inner class
	/**
	* シフトタイプのEnum。
	*/
	public enum Type {

		/** Continueの場合は0を表す。 */
		Continue,
		/** Pauseの場合は1を表す。 */
		Pause,
		/** Retryの場合は2を表す。 */
		Retry,
		/** Stopの場合は3を表す。 */
		Stop,
	}

	// //////////////////////////////////////////////////
	// フィールド

	/** 0:データを持たないシーン、1以上:DataFileNumberとして扱う */
	private int number;

	/** Command Objectへの参照。 */
	private Command command;

	// エントリの項目
	/** [BackProc]成功時のシフトタイプ。 */
	private Type successType;

	/** [BackProc]失敗時のシフトタイプ。 */
	private Type failedType;

	/** [BackProc]その他のシフトタイプ。 */
	private Type otherType;

	/** [SceneOverview]シーンの概要。見出しにも。 */
	private String comment;

	// 内部数値

	/** 1コマンド実行時の実行コメントSet（複数データファイル時を考慮） */
	private AbstractList<String> execCommentHistory;

	/**
	*  実行結果のリスト。複数回実行がある場合を想定。結果は結果を表す記号。
	* 正常：o、 エラー：x、その他:-
	*/
	private AbstractList<String> resultHistory;
	
	// //////////////////////////////////////////////////////////////
	// コンストラクタ

	/**
	* コンストラクタ。
	* 
	* @param line コンフィグファイルの1行
	*/
	public Scene(String line) {
		this.analyze(line);
	}

	/**
	* 1行の個別区切り文字の分離、変数への値の格納を行う。
	* 
	* @param line コンフィグファイルの1行
	*/
	private void analyze(String line) {
		// シーン番号の取得
		// シーン番号の後にカンマ
		// ex) 23,P,C,R,Adip)
		Pattern pattern = Pattern.compile("^\\d+,(?=[^,]*,[^,]*,[^,]*,)");
		// Expected line form: number, success type, failed type, other type, command, comment, all
		// split by commas. For example, "23,P,C,R,cmd,note" gives number 23 with Pause, Continue
		// and Retry.
		Matcher matcher = pattern.matcher(line);

		if (matcher.find()) {
			String numString = matcher.group();

			// ファイル番号の取得
			this.number = Integer.parseInt(numString.substring(0,
					numString.length() - 1));

			// ファイル番号が付いた後の文字列
			String sub = matcher.replaceFirst("");

			// コントロールタイプ文字の取得
			int sNumber = sub.indexOf(",");
			// The pattern's lookahead requires three comma-terminated type fields, so each
			// indexOf below finds a comma.
			String typeString = sub.substring(0, sNumber);
			this.successType = this.getType(typeString);

			// successTypeがnullのときは規定値(Continue)
			if (successType == null) {
				// An empty or unknown type falls back to Continue. The failed and other types then
				// copy the success type, so the success type must be resolved first.
				successType = Type.Continue;
			}

			// 2番目からfailedTypeのコントロールタイプを取得
			sub = sub.substring(sNumber + 1);
			sNumber = sub.indexOf(",");
			typeString = sub.substring(0, sNumber);

			this.failedType = this.getType(typeString);

			// failedTypeがnullのときは規定値(successTypeと同じ)
			if (this.failedType == null) {
				this.failedType = this.successType;
			}

			// 3番目からotherTypeのコントロールタイプを取得
			sub = sub.substring(sNumber + 1);
			sNumber = sub.indexOf(",");
			typeString = sub.substring(0, sNumber);

			this.otherType = this.getType(typeString);

			// otherTypeがnullのときは規定値(successTypeと同じ)
			if (this.otherType == null) {
				this.otherType = this.successType;
			}

			// コマンド
			sub = sub.substring(sNumber + 1);
			int i = sub.indexOf(",");

			// ,が存在しない場合はエラーとして検知する。
			if (i != -1) {
				// The command ends at the first comma after the types, so a command cannot contain
				// a comma. The comment keeps all remaining text, commas included.
				String c = sub.substring(0, i);
				this.command = new Command(c);

				// コマンドの後の文字列はコメントになる。
				this.comment = sub.substring(i + 1);
			} else {
				// For this line no exception is thrown, and command and comment stay null.
				System.err.println("コマンド、コメント定義が不正です。 :" + line);
			}
		} else {
			// The number stays 0 here, so the scene is treated as having no data.
			System.err.println("シーンの定義行の形式が不正です。 :" + line);
		}
	}

	/**
	* コマンド実行のコメントを追加する。
	* @param execComment コマンド実行のコメント
	*/
	public void addExecComment(String execComment) {
		// The lists are created on the first add, so the getters return null until then.
		if (execCommentHistory == null) {
			execCommentHistory = new java.util.ArrayList<String>();
		}
		execCommentHistory.add(execComment);
	}

	/**
	 * 実行結果のリストを設定する。
	 * 実行結果を表す<code>出力戻り値</code>を渡すと、内部でリスト、リスト文字列を構成する。
	 * @param result 出力戻り値
	 */
	public void addResult(int result) {
		if (resultHistory == null) {
			resultHistory = new java.util.ArrayList<String>();
		}
		resultHistory.add(this.getResultString(result));
	}

	/**
	 * 戻り値を実行結果の記号に変換する。
	 * 
	 * <ul>
	 * 	<li>0:正常(o)</li>
	 * 	<li>1:エラー(x)</li>
	 * 	<li>9、99:-</li>
	 * 	<li>その他:エラー(x)</li>
	 * </ul>
	 * 
	 * @param result  出力戻り値
	 * @return 実行結果のリスト文字列
	 */
	private String getResultString(int result) {
		String string = null;
		// 9 and 99 map to "-". Every other nonzero value, negatives included, maps to "x".
		switch (result) {
		case 0:
			string = "o";
			break;
		case 1:
			string = "x";
			break;
		case 9:
			string = "-";
			break;
		case 99:
			string = "-";
			break;
		default:
			string = "x";
			break;
		}
		return string;
	}

	/**
	 * 実行コメントの配列を返す。
	 * @return 実行コメントの配列
	 */
	public AbstractList<String> getExecCommentHistory() {
		return this.execCommentHistory;
	}

	/**
	 * 実行結果リストを返す。(実行履歴リスト)
	 * @return 実行結果リスト
	 */
	public AbstractList<String> getResultHistory() {
		return this.resultHistory;
	}

	/**
	* コマンド実行後のアクションのタイプをEnum型に変換する。
	* @param type アクションのタイプ(C/P/R/Sで始まる文字列)
	* @return アクションタイプを表すEnum型
	*/
	private Type getType(String type) {
		// 戻り値
		Type result = null;

		// コントロールタイプ文字の取得
		if (type.startsWith("C")) {
			result = Type.Continue;
		} else if (type.startsWith("P")) {
			result = Type.Pause;
		} else if (type.startsWith("R")) {
			result = Type.Retry;
		} else if (type.startsWith("S")) {
			result = Type.Stop;
		}
		return result;
	}

	/**
	 * シーンのファイル種別コードを設定する。
	 * @param number 設定するシーンのファイル種別コード
	 */
	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * シーン単位のファイル種別コードを返す。
	 * <pre>
	 * 0:データを持たない
	 * 1 or それ以上:そのファイル番号のデータを持つ
	 * </pre>
	 * @return  シーン単位のファイル種別コード
	 */
	public int getNumber() {
		return this.number;
	}

	/**
	 * 行情報を設定する。
	 * 
	 * @param command 設定するシーンのCommand
	 */
	public void setCommand(Command command) {
		this.command = command;
	}

	/**
	 * 行情報を返す。
	 * 
	 * @return シーンの{@link Command}
	 */
	public Command getCommand() {
		return this.command;
	}

	/**
	 * 実行後のアクションタイプを返す。
	 * 下記の値から、アクションのタイプを返す。
	 * <ul>
	 * <li>0:{@link #successType}</li>
	 * <li>1:{@link #failedType}</li>
	 * <li>その他:{@link #otherType}</li>
	 * </ul>
	 * 
	 * @param execResult 実行戻り値
	 * @return 実行後のアクションタイプ
	 */
	public Type getAfterExecType(int execResult) {
		Type result = null;

		// 返す値を決定する
		switch (execResult) {
		case 0:
			result = successType;
			break;
		case 1:
			result = failedType;
			break;
		case 9:
			result = otherType;
			break;
		case 99:
			result = otherType;
			break;
		// リターンが1か0以外の場合（≒エラーの場合）
		default:
			result = otherType;
			break;
		}
		return result;
	}
	
	/**
	 * 実行成功時のアクションタイプを返す。
	 * 
	 * @return 実行成功時のアクションタイプ
	 */
	public Type getSuccessType() {
		return this.successType;
	}

	/**
	 * 実行失敗時のアクションタイプを返す。
	 * 
	 * @return 実行失敗時のアクションタイプ
	 */
	public Type getFailedType() {
		return this.failedType;
	}

	/**
	 * 他の実行時のアクションタイプを返す。
	 * 
	 * @return 他の実行時のアクションタイプ
	 */
	public Type getOtherType() {
		return this.otherType;
	}

	/**
	 * シーンの概要をセットする。
	 * 
	 * @param comment シーンの概要
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * シーンの概要を返す。
	 * @return シーンの概要
	 */
	public String getComment() {
		return this.comment;
	}
	/**
	* シーンの内容を出力する。
	*/
	public void print() {

		System.out.println("シーン概要 : " + this.comment 
				+ " ファイル種別 : " + this.number);

		System.out.println("実行コマンド : " + (this.command == null ? null : this.command.getLine()));

		System.out.println("成功時実行タイプ : " + this.successType);
		System.out.println("失敗時実行タイプ : " + this.failedType);
		System.out.println("その他実行タイプ : " + this.otherType);
	}
}
