/*
 * Holds one scenario command line and turns it into arguments with %N placeholders filled from a
 * list of values. The constructor splits the line at spaces into args, joining tokens where the
 * space was escaped by a backslash. getExecLine calls getExecArgs to replace placeholders in each
 * arg, joins the results with single spaces, and keeps the line in analyzeLine. getAnalyzeLine and
 * getAnalyzedArgs return that result afterwards. confirm builds the exec line and tells whether
 * any placeholder is left.
 */
package jp.ixdazo.scriptdirector.modules;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Command {
	private String line;
	private String analyzeLine;
	private AbstractList<String> args;
	private AbstractList<String> analyzeArgs;
	
	
	public Command(String string){
		setLine(string);
		analyzeLine(string);
	}
	
	public String getAnalyzeLine() {
		return analyzeLine;
	}

	public void setLine(String line) {
		this.line = line;

		if (line.indexOf("\\ ") > 0){
			line = line.replaceAll("\\\\ " , " ");
		}
		if (line.indexOf("\\\\" ) > 0){
			line = line.replaceAll("\\\\\\\\" , "\\\\");
		}
	}

	public String getLine() {
		return line;
	}
	
	// Splits on spaces; a token ending in a single backslash is joined with the next one
	private void analyzeLine(String line){
		String [] analyzeString = line.split(" ");
		args = new ArrayList<String>();
		
		boolean back_slash = false;
		String resultString = "";

		for (int i=0 ; i < analyzeString.length ; i++){
			
			if (back_slash){
				resultString = resultString + " " + analyzeString[i];
				back_slash = false;
			}else{
				resultString = analyzeString[i];
			}
			// One trailing backslash marks an escaped space and joins the token with the next; two
			// mark an escaped backslash and end the argument. For example, "c:\my\ file.txt x"
			// gives the tokens "c:\my\", "file.txt" and "x", then the args "c:\my file.txt" and
			// "x".
			if (analyzeString[i].endsWith("\\") && !analyzeString[i].endsWith("\\\\")){
				back_slash = true;
			}else{
				if (resultString.indexOf("\\ ") > 0){
					resultString = resultString.replaceAll("\\\\ " , " ");
				}
				
				if (resultString.indexOf("\\\\") > 0){
					resultString = resultString.replaceAll("\\\\\\\\" , "\\\\");
				}
				
				args.add(resultString);
			}
		}
	}
	
	
	public AbstractList<String> getArgs(){
		return args;
	}
	
	public AbstractList<String> getAnalyzedArgs(){
		return analyzeArgs;
	}
	
	public boolean confirm(AbstractList<String> list){
		boolean result = true;
		String execCommand = getExecLine(list);
		// %0 does not count, since N must start with a digit from 1 to 9.
		Pattern pattern = Pattern.compile("%[1-9][0-9]*");
		Matcher matcher = pattern.matcher(execCommand);
		if (matcher.find()){
			result = false;
		}
		return result;
	}
	
		
	// Replaces each %N placeholder with the N-th entry of the list
	public AbstractList<String> getExecArgs(AbstractList<String> list){
		// Rebuilt on every call; with a null list no arg is added and the result is empty.
		analyzeArgs = new ArrayList<String>();
		Iterator<String> argsIterator = args.iterator();
					
		while (argsIterator.hasNext()){
			String arg = argsIterator.next();
			if (list != null){		
				Pattern pattern = Pattern.compile("%[1-9][0-9]*");
				Matcher matcher = pattern.matcher(arg);
				// The matcher walks the placeholders of the arg as it was before replacement, and
				// each replacement is applied to the current arg. For "%4:%5" with the sample
				// values, %4 gives "44444:%5", then %5 gives "44444:555".
				while (matcher.find()){
					String cutString = matcher.group();
					int number = Integer.parseInt(cutString.substring(1));
					// The lookahead keeps %1 from matching the start of %12.
					Pattern repPattern = Pattern.compile(cutString + "(?![0-9])");
					Matcher repMatcher = repPattern.matcher(arg);
					try{
						String repString = list.get(number - 1);
						// quoteReplacement inserts $ and \ in a value literally; an N beyond the
						// list size throws here, so the placeholder stays and confirm returns
						// false.
						arg = repMatcher.replaceAll(Matcher.quoteReplacement(repString));
					}catch(Exception e){
						System.err.println("コマンド変換中にエラーが発生しました。");
						System.err.println(getClass().getName());
						System.err.println(arg);
						e.printStackTrace();
					}
					
				}
				analyzeArgs.add(arg);
			}
		}	

		return analyzeArgs;
	}

	public String getExecLine(AbstractList<String> list){
		getExecArgs(list);
		String analyzeString = "";
		Iterator<String> i = analyzeArgs.iterator();
			
		while (i.hasNext()){
			if (analyzeString.length() == 0){
				analyzeString = i.next();
			}else{		
				analyzeString = analyzeString + " " + i.next();
			}			
		}	
		analyzeLine = analyzeString;		
		
		return analyzeLine;		
	}
	
	
	public static void main(String[] args){
		Command c = new Command("command %1 \"%2 %3\" %4:%5 %1");
		new Command("c:\\\\programing\\ files\\editor\\editor.exe c:\\users\\documents\\sample\\ file.txt");
		Vector<String> vector = new Vector<String>();
		vector.add("number1");
		vector.add("line 2");
		vector.add("3-comment");
		vector.add("44444");
		vector.add("555");
		
		System.out.println(c.getExecLine(vector));
		
	}
	
	
}
