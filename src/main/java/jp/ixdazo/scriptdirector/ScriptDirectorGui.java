/*
 * Starts the desktop version: launch creates the single application instance, startup shows a
 * ScriptDirectorGuiView for it, configureWindow is left empty, and getApplication returns the
 * shared instance.
 */
package jp.ixdazo.scriptdirector;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

public class ScriptDirectorGui extends SingleFrameApplication {

    @Override 
    protected void startup() {
        show(new ScriptDirectorGuiView(this));
    }

    @Override 
    protected void configureWindow(Window root){
    	
    }
    
    public static ScriptDirectorGui getApplication() {
        return Application.getInstance(ScriptDirectorGui.class);
    }

    public static void main(String[] args) {
        launch(ScriptDirectorGui.class, args);
    }
}
