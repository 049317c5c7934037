/*
 * Callbacks ScriptDirector uses to print lines, pause, exit with a code and report each executed
 * scene.
 */
package jp.ixdazo.scriptdirector;

public interface ScriptDirectorInterface {

	public abstract void println(final String string);

	public abstract void pause();


	public abstract void exit(int exitNumber);

	public abstract void updateExecuteInformation(String comment, String line);

}
