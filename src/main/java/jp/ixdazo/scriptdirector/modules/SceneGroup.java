/*
 * Keeps an ordered list of scenes that is created on the first addScene. Before that, getSceneList
 * and getSceneIterator return null and getSize returns 0, so callers such as Scenario test for
 * null. print reports an empty group with a message instead of a header.
 */
package jp.ixdazo.scriptdirector.modules;

import java.util.AbstractList;
import java.util.Iterator;

/**
* {@link Scene}の集まりを表すクラス。
* 
*/
public class SceneGroup {

	/** Sceneの配列。 */
	private AbstractList<Scene> sceneList;

	/**
	* Sceneを加える。
	* @param scene Scene
	*/
	public void addScene(Scene scene) {
		if (sceneList == null) {
			sceneList = new java.util.ArrayList<Scene>();
		}
		sceneList.add(scene);
	}

	/**
	* Sceneの配列を返す。
	* @return Sceneの配列
	*/
	public AbstractList<Scene> getSceneList() {
		return sceneList;
	}

	/**
	* Sceneの配列コレクションのIteratorを取得する。
	* @return Sceneの配列コレクションのIterator
	*/
	public Iterator<Scene> getSceneIterator() {
		Iterator<Scene> result = null;
		if (sceneList != null) {
			result = sceneList.iterator();
		}
		return result;
	}

	/**
	* シーン数を返す。
	* @return シーン数
	*/
	public int getSize() {
		int result = 0;
		if (sceneList != null) {
			result = sceneList.size();
		}
		return result;
	}

	/**
	* SceneGroupの内容を標準出力する。
	*/
	public void print() {

		// シーン情報が存在しない場合
		if (sceneList == null || sceneList.size() == 0) {
			// Covers both a group that was never given a scene and an empty list that was set from
			// outside.
			System.out.println("シーンは定義されていません。");
		} else {

			System.out.println("＝＝＝＝＝＝シーングループ＝＝＝＝＝");

			// シーンの出力を行う
			Iterator<Scene> i = sceneList.iterator();
			while (i.hasNext()) {
				Scene scene = i.next();
				scene.print();
			}
		}

	}
}
